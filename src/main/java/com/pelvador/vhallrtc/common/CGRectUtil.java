/*
 * Computes where a source frame should be drawn inside a screen rectangle, either fitted whole
 * (letterboxed) or filling the screen and cropped. Both methods compare the frame-to-screen width
 * and height ratios to choose which screen side the scaled frame matches exactly, then centre the
 * frame on the other axis.
 */
package com.pelvador.vhallrtc.common;

public class CGRectUtil {
    public static class CGRect {
        public float x;
        public float y;
        public float width;
        public float height;
        public CGRect(float x, float y, float width, float height)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height= height;
        };
    };

    public static String toStringWithRect(CGRect rect)
    {
        return "X:"+rect.x +" Y:"+rect.y +" Width:"+rect.width+" Height:"+rect.height;
    }

    /**
     * Fit: the whole frame stays visible, so the scaled size never exceeds the screen and the
     * centring offset is zero or positive. A zero screen side yields an all-zero rect.
     */
    public static CGRect adjustFitScreenFrame(CGRect frame, CGRect screenFrame) {
        float widthScale, heightScale;
        if (screenFrame.width != 0.0f && screenFrame.height != 0.0f) {
            widthScale = frame.width / screenFrame.width;
            heightScale = frame.height / screenFrame.height;
        } else {
            return new CGRect(0.0f,0.0f,0.0f,0.0f);
        }
        // Example: a 1920x1080 frame on a 1080x1920 screen gives ratios 1.78 and 0.56, so width
        // becomes 1080, height 607.5 and y = (1920-607.5)/2 = 656.25.
        if (widthScale > heightScale) {
            // 优先适配宽 上下居中
            float width = screenFrame.width;
            float height = (screenFrame.width / frame.width) * frame.height;

            float y = -(height - screenFrame.height) / 2;
            return new CGRect(0.0f, y, width, height);
        } else if (widthScale < heightScale) {
            // 优先适配高 左右居中
            float height = screenFrame.height;
            float width = (screenFrame.height / frame.height) * frame.width;

            float x = -(width - screenFrame.width) / 2;
            return new CGRect(x, 0.0f, width, height);
        } else {
            // With equal ratios the caller's screenFrame object itself is returned, with its
            // origin reset to zero, rather than a new rect.
            screenFrame.x = 0.0f;
            screenFrame.y = 0.0f;
            return screenFrame;
        }
    }

    public static CGRect adjustFillScreenFrame(CGRect frame, CGRect screenFrame) {
        float widthScale, heightScale;
        if (screenFrame.width != 0.0f && screenFrame.height != 0.0f) {
            widthScale = frame.width / screenFrame.width;
            heightScale = frame.height / screenFrame.height;
        } else {
            return new CGRect(0.0f,0.0f,0.0f,0.0f);
        }
        // Fill takes the opposite branch, so the frame covers the screen and overflows one axis;
        // the same 1920x1080 frame on 1080x1920 becomes 3413.3x1920 with x = -1166.67, cropping
        // both sides.
        if (widthScale > heightScale) {
            // 适配高 左右居中
            float height = screenFrame.height;
            float width = (screenFrame.height / frame.height) * frame.width;

            float x = -(width - screenFrame.width) / 2;
            return new CGRect(x, 0.0f, width, height);
        } else if (widthScale < heightScale) {
            float width = screenFrame.width;
            float height = (screenFrame.width / frame.width) * frame.height;

            float y = -(height - screenFrame.height) / 2;
            return new CGRect(0.0f,y,width,height);
        } else {
            screenFrame.x = 0.0f;
            screenFrame.y = 0.0f;
            return screenFrame;
        }
    }
}
