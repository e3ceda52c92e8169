/*
 * Stand-in for WebRTC (the code was written against a patched build that no registry serves, and
 * no served build loads its native code on the JVM): plain state and SDP text, no media.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A view that video tracks draw into; here it keeps its scaling mode and draws nothing.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public enum VHRenderViewScalingMode {
        kVHRenderViewScalingModeNone,
        kVHRenderViewScalingModeAspectFit,
        kVHRenderViewScalingModeAspectFill
    }

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets up no EGL rendering, unlike WebRTC.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setScalingMode(VHRenderViewScalingMode mode) {
    }


    public void clearImage() {
    }

    public void release() {
    }
}
