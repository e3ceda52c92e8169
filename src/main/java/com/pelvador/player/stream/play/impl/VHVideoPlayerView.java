/*
 * Wraps a VideoView in a FrameLayout, forwarding init, play, draw mode, readiness and release to
 * it, and lays an optional watermark ImageView over it. The watermark's layout params are one
 * shared object built at construction, so the gravity and margin setters work before or after the
 * watermark exists. Screenshots are one-shot requests: takeVideoScreenshot stores a callback and
 * raises a flag, and the next play call posts that frame's conversion to a Bitmap onto the view's
 * handler before drawing the frame.
 */
package com.pelvador.player.stream.play.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvador.jni.PelvadorLiveApi;
import com.pelvador.player.stream.play.IVHVideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 直播播放View<p>
 */
public class VHVideoPlayerView extends FrameLayout implements IVHVideoPlayer {
    /**
     * Created in initView and not reassigned in this class, so the forwarding methods call it
     * directly.
     */
    private VideoView videoView;
    private ImageView waterMark;
    private LayoutParams markParams;
    /**
     * callback and screenShot form the pending screenshot request: the flag is raised by
     * takeVideoScreenshot and cleared by play once the capture has been posted.
     */
    private ScreenShotCallback callback;
    private boolean screenShot;

    public VHVideoPlayerView(Context context) {
        super(context);
        initView();
    }

    public VHVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VHVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the video view is always the first child and a watermark
     * added later is drawn above it.
     */
    private void initView() {
        videoView = new VideoView(getContext());
        videoView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(videoView);

        // This same LayoutParams instance is handed to the watermark, so the setters below mutate
        // it in place and then reapply it so the view lays out again.
        markParams = new LayoutParams(200, 80);
        markParams.topMargin = 40;
        markParams.bottomMargin = 40;
        markParams.leftMargin = 60;
        markParams.rightMargin = 60;
    }


    /**
     * 设置视频播放水印<p>
     * <p>
     * 水印默认宽高为 200 * 80 默认边界宽度为: topMargin | bottomMargin : 40, leftMargin | rightMargin : 60
     * 如需要设置请调用 {@link #setWaterMarkGravity(int)} 设置位置, 调用 {@link #setWaterMarkMargin(int, int, int, int)}
     * 设置边界,需调用 {@link #setWaterMarkPadding(int, int, int, int)} 设置padding,调用{@link #setWaterMarkAlpha(float)}
     * 设置透明度
     *
     * @param drawable 图片
     */
    public void setWaterMark(Drawable drawable) {
        // A null drawable hides the watermark rather than removing it, so the ImageView, its
        // padding and its alpha remain for the next non-null call.
        if (drawable != null) {
            //显示水印,第一次setDrawable则添加图片
            if ( waterMark == null) {
                waterMark = new ImageView(getContext());
                waterMark.setLayoutParams(markParams);
                waterMark.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                addView(waterMark);
            }
            waterMark.setImageDrawable(drawable);
            waterMark.setVisibility(VISIBLE);
        } else if (waterMark != null) {
            //取消水印,隐藏
            waterMark.setVisibility(GONE);
        }
    }

    /**
     * 设置水印 gravity
     */
    public void setWaterMarkGravity(int gravity) {
        markParams.gravity = gravity;
        if (waterMark != null) {
            waterMark.setLayoutParams(markParams);
        }
    }

    /**
     * 设置水印 alpha
     */
    public void setWaterMarkAlpha(float alpha) {
        // Alpha and padding are applied only to an existing watermark and are not stored, so
        // calling these before setWaterMark has no effect.
        if (waterMark != null) {
            waterMark.setAlpha(alpha);
        }
    }

    /**
     * 设置水印 margin
     */
    public void setWaterMarkMargin(int left, int top, int right, int bottom) {
        markParams.leftMargin = left;
        markParams.topMargin = top;
        markParams.rightMargin = right;
        markParams.bottomMargin = bottom;
        if (waterMark != null) {
            waterMark.setLayoutParams(markParams);
        }
    }

    public void setWaterMarkPadding(int left, int top, int right, int bottom) {
        if (waterMark != null) {
            waterMark.setPadding(left, top, right, bottom);
        }
    }

    public void setVideoBackgroundColor(int color){
        if (videoView != null) {
            videoView.setVideoBackgroundColor(color);
        }
    }

    public void setVideoBackgroundImage(Bitmap b) {
        if (videoView != null) {
            videoView.setVideoBackgroundImage(b);
        }
    }

    /**
     * 获取视频播放水印Drawable
     *
     * @return 请注意: 此方法可能为null，一般情况为视图没有水印
     */
    public Drawable getWaterMark() {
        if (waterMark != null) {
            return waterMark.getDrawable();
        }
        return null;
    }

    public VideoView getVideoView(){
        return videoView;
    }

    @Override
    public boolean init(int w, int h) {
        return videoView.init(w, h);
    }

    @Override
    public void play(final byte[] data, final int w, final int h) {
        if (screenShot) {
            // The Bitmap conversion runs inside the posted Runnable on the handler's thread,
            // reading the same data array that is passed to videoView.play below; clearing the
            // flag right after posting limits each request to one frame.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.screenBack(saveYUV420ToBitmap(data, w, h));
                    }
                }
            });

            screenShot = false;
        }

        videoView.play(data, w, h);
    }

    /**
     * 视频截图方法
     *
     * @param callback 回调
     */
    public void takeVideoScreenshot(ScreenShotCallback callback) {
        //此处防止快速调用，在下一帧截图之前不会触发第二次
        if (screenShot) return;

        // Reached only when no request is pending; calls made before the next frame arrives return
        // early, keeping the first callback and dropping the later ones.
        this.callback = callback;
        screenShot = true;
    }

    /**
     * Passes data and a temp buffer of the same length to PelvadorLiveApi.SwapYV122SemiPlanar,
     * then reads temp as NV21, compresses the full w x h rectangle to JPEG at quality 100 and
     * decodes that back into a Bitmap. An NV21 frame of 640x480 occupies 640*480*3/2 = 460800
     * bytes.
     */
    private Bitmap saveYUV420ToBitmap(byte[] data, int w, int h) {

        byte[] temp = new byte[data.length];
        PelvadorLiveApi.SwapYV122SemiPlanar(data, temp, w, h);
        YuvImage yuvImage = new YuvImage(temp, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, w, h), 100, bos);
        Bitmap result = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
        // The JPEG bytes were already copied by toByteArray, so flushing and closing the in-memory
        // stream does not affect the returned Bitmap.
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Called on the handler's thread; picture can be null, because BitmapFactory.decodeByteArray
     * returns null when it cannot decode the bytes.
     */
    public interface ScreenShotCallback {
        void screenBack(Bitmap picture);
    }


    @Override
    public boolean isReady() {
        return videoView.isReady();
    }

    @Override
    public void setDrawMode(int drawMode) {
        videoView.setDrawMode(drawMode);
    }

    @Override
    public void release() {
        videoView.release();
    }

    public void setReady(boolean ready) {
        videoView.setReady(ready);
    }

    /**
     * Runs the same conversion on its own thread and posts only the finished Bitmap back to the
     * handler.
     */
    private class ScreenShotThread extends Thread {
        private byte[] data;
        int w;
        int h;

        public ScreenShotThread(byte[] data, int w, int h) {
            this.data = data;
            this.w = w;
            this.h = h;
        }

        @Override
        public void run() {
            super.run();
            final Bitmap bitmap = saveYUV420ToBitmap(data, w, h);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.screenBack(bitmap);
                    }
                }
            });
        }
    }
}
