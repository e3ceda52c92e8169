/*
 * Contract between the pusher and a camera source: set up from the push config and given the
 * encoder's Surface, it delivers encoded frames through OnDataReceivedListener, while the pusher
 * controls the camera, image filtering and touch handling.
 */
package com.pelvador.push;

import android.view.Surface;

import com.pelvador.push.listener.OnDataReceivedListener;
import com.pelvador.push.renderer.filter.VHImageFilter;

/**
 * A camera capture that feeds the pusher's encoder.
 */
public interface IVHVideoCapture {
    void setEnCodeType(int type);

    void init(VHLivePushConfig config);

    void setEncSurface(Surface surface);

    void release();

    int startCapture();

    int stopCapture();

    int releaseCapture();

    void setOnDataReceivedListener(OnDataReceivedListener listener);

    int changeCamera(int cameraId);

    int switchCamera();

    void setFilter(VHImageFilter filter);

    void setFilterEnable(boolean enable);

    void setBeautyLevel(int level);

    void setZoom(int level);

    boolean changeFlash(boolean isOpen);

    void focus(int x, int y);

    boolean setEnable(boolean enable);

    void setGestureEnable(boolean enable);

    void setCameraDrawMode(int mode);
}
