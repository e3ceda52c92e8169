/*
 * Hosts a TextureView for on-demand video inside a FrameLayout and resizes it, centered, to fit
 * the video's size under the current draw mode. setVideoWH stores the video size and refits at
 * once, a size change refits through a Handler post, and a configuration change refits directly.
 * It also manages an optional bottom-centered subtitle view and a watermark ImageView whose shared
 * layout params the setters mutate, and it takes screenshots straight from the TextureView.
 */
package com.pelvador.player.vod;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvador.player.Constants;

/**
 * 点播播放View<p>
 */
public class VodPlayerView extends FrameLayout {
    private TextureView textureView;
    private VodSubtitleView subtitleView;
    private ImageView waterMark;

    private LayoutParams markLayoutParams;
    /**
     * setDrawMode only stores the mode, so it takes effect at the next refit from setVideoWH or
     * from a size or configuration change.
     */
    private int mode = Constants.VideoMode.DRAW_MODE_NONE;

    /**
     * Both sizes stay 0 until setVideoWH is called; a refit before then yields a 1x1 texture,
     * because 0 (or NaN from 0/0, cast to 0) is clamped to 1.
     */
    private float mVideoWidth, mVideoHeight;


    public VodPlayerView(Context context) {
        super(context);
        initView();
    }

    public VodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public VodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public VodPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        textureView = new TextureView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(params);

        markLayoutParams = new LayoutParams(200, 80);
        markLayoutParams.topMargin = 40;
        markLayoutParams.bottomMargin = 40;
        markLayoutParams.leftMargin = 60;
        markLayoutParams.rightMargin = 60;

        // Added before any subtitle or watermark, so it is the bottom child and those overlays
        // draw above it.
        addView(textureView);
    }

    /**
     * Null until showDefaultSubtitle(true) runs; after showDefaultSubtitle(false) this still
     * returns the detached view.
     */
    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void showDefaultSubtitle(boolean isShow) {
        if (isShow) {
            // Each call with true replaces the subtitle view with a new one.
            if (subtitleView != null)
                removeView(subtitleView);
            subtitleView = new VodSubtitleView(getContext());
            subtitleView.setGravity(Gravity.CENTER);
            // Converts 328 dp to pixels with rounding: at density 2.0 this is 328 * 2 + 0.5 =
            // 656.5, truncated to 656 px.
            float scale = getContext().getResources().getDisplayMetrics().density;
            LayoutParams params = new LayoutParams((int) (328 * scale + 0.5f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // The 40 margin is in raw pixels, unlike the width, which is scaled by density.
            params.bottomMargin = 40;
            addView(subtitleView, params);
        } else {
            if (subtitleView != null)
                removeView(subtitleView);
        }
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
        // A null drawable hides the existing watermark, so its ImageView, padding and alpha are
        // kept for the next non-null call.
        if (drawable != null) {
            //显示水印,第一次setDrawable则添加图片
            if ( waterMark == null) {
                waterMark = new ImageView(getContext());
                waterMark.setLayoutParams(markLayoutParams);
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
        markLayoutParams.gravity = gravity;
        if (waterMark != null) {
            waterMark.setLayoutParams(markLayoutParams);
        }
    }

    /**
     * 设置水印 alpha
     */
    public void setWaterMarkAlpha(float alpha) {
        // Alpha and padding apply only to an existing watermark and are not stored, so calling
        // these before setWaterMark has no effect.
        if (waterMark != null) {
            waterMark.setAlpha(alpha);
        }
    }


    /**
     * 设置水印 margin
     */
    public void setWaterMarkMargin(int left, int top, int right, int bottom) {
        markLayoutParams.leftMargin = left;
        markLayoutParams.topMargin = top;
        markLayoutParams.rightMargin = right;
        markLayoutParams.bottomMargin = bottom;
        if (waterMark != null) {
            waterMark.setLayoutParams(markLayoutParams);
        }
    }

    public void setWaterMarkPadding(int left, int top, int right, int bottom) {
        if (waterMark != null) {
            waterMark.setPadding(left, top, right, bottom);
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

    /**
     * 视频截图方法，如果播放器未初始化，则返回null<p>
     * 如果在线程调用，则取值可能为null，请注意并处理
     *
     * @return 如果播放器未初始化，则返回null
     */
    public Bitmap takeVideoScreenshot() {
        // TextureView.getBitmap returns null while its surface is not yet available, and that is
        // how an uninitialised player yields null.
        if (textureView != null) {
            return textureView.getBitmap();
        } else return null;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * Refits immediately, so the result depends on the view's current getWidth and getHeight.
     */
    void setVideoWH(float width, float height) {
        mVideoWidth = width;
        mVideoHeight = height;
        updateTextureViewSize();
    }

    void setDrawMode(int mode) {
        this.mode = mode;
    }

    /**
     * 适配屏幕显示
     */
    private void updateTextureViewSize() {
        // The portrait and landscape branches compute the same ratios, so with the same sizes and
        // mode the orientation does not change the result.
        float scaleFactorVideo = 0;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (mode == Constants.VideoMode.DRAW_MODE_ASPECTFIT) {
                // ASPECTFIT uses the larger ratio: a 1920x1080 video in a 1080x1920 view gives
                // max(1.778, 0.5625) = 1.778, so the texture becomes roughly 1080x608, fully
                // visible with empty bands above and below.
                scaleFactorVideo = Math.max(mVideoWidth / getWidth(), mVideoHeight / getHeight());

            } else if (mode == Constants.VideoMode.DRAW_MODE_ASPECTFILL) {
                // ASPECTFILL uses the smaller ratio: the same case gives 0.5625, so the texture is
                // roughly 3414x1920, covering the view; centering then crops equal amounts from
                // both sides.
                scaleFactorVideo = Math.min(mVideoWidth / getWidth(), mVideoHeight / getHeight());
            }
        } else if (mode == Constants.VideoMode.DRAW_MODE_ASPECTFIT) {//横屏
            scaleFactorVideo = Math.max(mVideoWidth / getWidth(), mVideoHeight / getHeight());

        } else if (mode == Constants.VideoMode.DRAW_MODE_ASPECTFILL) {
            scaleFactorVideo = Math.min(mVideoWidth / getWidth(), mVideoHeight / getHeight());
        }

        // NONE shows the raw video size truncated to int pixels, ignoring the view's size.
        if (mode == Constants.VideoMode.DRAW_MODE_NONE) {//按视频原始大小显示
            setLayoutParams((int) mVideoWidth, (int) mVideoHeight);
        } else {
            setLayoutParams((int) Math.ceil(mVideoWidth / scaleFactorVideo), (int) Math.ceil(mVideoHeight / scaleFactorVideo));
        }
    }

    private void setLayoutParams(int width, int height) {
        // Clamps each side to at least 1 px and centers the texture in this frame; passing new
        // LayoutParams makes it lay out again.
        textureView.setLayoutParams(new LayoutParams(Math.max(width, 1), Math.max(height, 1), Gravity.CENTER));
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Posting defers the refit to a later message, so the texture's new layout params are set
        // outside the layout pass that reported this size change.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateTextureViewSize();
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits at once, using whatever width and height the view has at this moment.
        updateTextureViewSize();
    }
}
