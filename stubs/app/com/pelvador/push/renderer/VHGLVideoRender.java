/*
 * Stand-in for the capture's GL renderer (a renderer, not rebuilt): it holds the camera's input
 * texture, the surfaces it would draw to and its settings, and draws and encodes nothing.
 */
package com.pelvador.push.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.pelvador.gpuimage.Rotation;
import com.pelvador.push.listener.OnDataReceivedListener;

public class VHGLVideoRender {
    private final int width;
    private final int height;
    private SurfaceTexture inputSurfaceTexture;
    private Surface viewSurface;
    private Surface encSurface;
    private OnDataReceivedListener listener;
    private int beautifyLevel;
    private boolean filterEnable;
    private int fps;
    private int encodeType;
    private Rotation rotation = Rotation.NORMAL;

    public VHGLVideoRender(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void prepare() {
        inputSurfaceTexture = new SurfaceTexture(0);
        inputSurfaceTexture.setDefaultBufferSize(width, height);
    }

    public SurfaceTexture getInputSurfaceTexture() {
        return inputSurfaceTexture;
    }

    public void setBeautifyLevel(int level) {
        beautifyLevel = level;
    }

    public void setFilterEnable(boolean enable) {
        filterEnable = enable;
    }

    public void setVideoFps(int fps) {
        this.fps = fps;
    }

    public void setEnCodeType(int type) {
        encodeType = type;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        this.listener = listener;
    }

    public void setViewSurface(Surface surface) {
        viewSurface = surface;
    }

    public void setEncSurface(Surface surface) {
        encSurface = surface;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical, boolean frontCamera) {
        this.rotation = rotation;
    }

    public void drawFrame() {
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.updateTexImage();
        }
    }

    public void resetDropBuffer() {
    }

    public void startPush() {
    }

    public void stopPush() {
    }

    public void release() {
        if (inputSurfaceTexture != null) {
            inputSurfaceTexture.release();
            inputSurfaceTexture = null;
        }
    }
}
