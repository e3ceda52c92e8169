/*
 * Renders raw video frames through OpenGL ES 2 using a VHYUVRenderer, drawing only on request.
 * init(w, h) prepares the renderer for a frame size and stores whether that succeeded in mReady.
 * play hands each frame to the renderer and requests a draw unless the renderer reports it is
 * waiting. release drops the renderer and clears readiness.
 */
package com.pelvador.player.stream.play.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.pelvador.player.stream.play.IVHVideoPlayer;

/**
 * 视频渲染View<p>
 */
public class VideoView extends GLSurfaceView implements IVHVideoPlayer {
    boolean mReady = false;
    private VHYUVRenderer mRenderer;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context) {
        super(context);
        init();
    }

    void init() {
        mRenderer = new VHYUVRenderer();
        setEGLContextClientVersion(2);
        // Requests 8-bit RGBA with a 16-bit depth buffer and no stencil, matching the RGBA_8888
        // surface format set next.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(mRenderer);
        // In RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, so each visible
        // change must be followed by one, as setDrawMode and play do.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    @Override
    public void setDrawMode(int drawMode) {
        mRenderer.setDrawMode(drawMode);
        requestRender();
    }

    public void setVideoBackgroundColor(int color) {
        // Splits a packed ARGB int into channels scaled to 0..1 and drops alpha; for 0xFF336699,
        // red is 0x33 = 51, which gives 51 / 255 = 0.2.
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = (color) & 0xFF;

        mRenderer.setBackgroundColor(red / 255f,green / 255f,blue /255f);
    }

    public void setVideoBackgroundImage(Bitmap bitmap) {
        mRenderer.setBackgroundImage(bitmap);
    }

    @Override
    public boolean init(int w, int h) {
        mReady = false;
        if (mRenderer == null) {
            init();
        }
        mReady = mRenderer.setUpRender(w, h);
        return mReady;
    }

    @Override
    public void play(final byte[] data, int w, int h) {
    	// Any exception from the renderer is printed and swallowed, so the frame that threw is
    	// skipped and playback continues.
    	try{
        	// Frames that arrive while the renderer reports waiting are dropped rather than
        	// queued.
        	if (!mRenderer.isWaitting()) {
                mRenderer.setYUVDataAll(data, w, h);
                requestRender();
            }	
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean isReady() {
        return mReady;
    }

    @Override
    public void release() {
        mRenderer = null;
        mReady = false;
    }

    public void setReady(boolean ready) {
        mReady = ready;
    }
}
