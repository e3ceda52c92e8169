/*
 * A WebRTC SurfaceViewRenderer that also holds a reference to the Stream it displays. The
 * reference is exposed both as a public field and through getStream.
 */
package com.pelvador.vhallrtc.client;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

public class VHRenderView extends SurfaceViewRenderer {

    public Stream stream;

    public VHRenderView(Context context) {
        super(context);
    }

    public VHRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Stream getStream() {
        return stream;
    }

}
