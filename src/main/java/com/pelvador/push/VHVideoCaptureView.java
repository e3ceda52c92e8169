/*
 * A camera capture view that opens a device camera through CameraHelper and sends its preview
 * frames into the SurfaceTexture owned by a VHGLVideoRender. The renderer draws each new frame
 * onto this view's surface and onto the encoder surface given by setEncSurface. init(config) must
 * run before the surface is created, because surfaceCreated starts the preview with the renderer's
 * texture. startCapture, stopCapture and releaseCapture move a state field through IDLE, START,
 * STOP and END, which gates push start and stop. Pinch gestures drive camera zoom, and
 * setCameraDrawMode resizes the view inside its parent.
 */
package com.pelvador.push;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvador.gpuimage.Rotation;
import com.pelvador.player.Constants;
import com.pelvador.push.listener.OnDataReceivedListener;
import com.pelvador.push.renderer.VHGLVideoRender;
import com.pelvador.push.renderer.filter.VHBeautyFilter;
import com.pelvador.push.renderer.filter.VHImageFilter;
import com.pelvador.vhallrtc.common.CGRectUtil;
import com.pelvador.push.util.CameraHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SurfaceView形式的摄像头采集
 */
public class VHVideoCaptureView extends SurfaceView implements IVHVideoCapture {
    /**
     * Error codes returned by startCapture; -1 is returned when capture starts or is already
     * running.
     */
    public static final int ERROR_STATE = 1;//状态不对
    public static final int ERROR_RECORDER_START_FAILED = 2;//采集开启失败
    private static final String TAG = "VHVideoCaptureNewView";
    private CameraHelper mCameraHelper;//摄像头帮助类
    private SurfaceTexture mSurfaceTexture;
    private boolean filterEnable = true;//美颜是否启用
    private int filterLevel = 1;//美颜等级
    private int mVideoFps = 15;
    protected int mPreviewWidth = 1280;
    protected int mPreviewHeight = 720;
    private int mDrawMode = Constants.VideoMode.DRAW_MODE_NONE;
    //采集状态
    private Constants.State mStatus = Constants.State.IDLE;
    private boolean mGestureEnable = true;//是否开启手势缩放
    private GestureDetector mGestureDetector = null;//单击手势
    private ScaleGestureDetector mScaleGestureDetector = null;//双指捏合缩放
    private ViewGroup mParentViewGroup;
    private int encodeType = 1;
    private OnDataReceivedListener mlistener =null;
    private VHGLVideoRender mRenderer;
    private Activity mActivity;
    /**
     * Each frame the camera writes into mSurfaceTexture triggers one renderer draw; releaseCamera
     * detaches this listener and startPreview attaches it again.
     */
    private SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            mRenderer.drawFrame();
        }
    };
    private Camera mCamera;
    private int mCameraId = 0;
    /**
     * Time of the last camera change in milliseconds, used by changeCamera and switchCamera to
     * ignore requests within 2000 ms of each other.
     */
    private long preTS = 0;//上次切换镜头时间
    private boolean mCameraEnable = true; // camera是否可用
    /**
     * Finger span and zoom step shared by the scale listener between onScaleBegin, onScale and
     * onScaleEnd calls.
     */
    float span = 0.0f;
    int zoom = 0;
    public VHVideoCaptureView(Context context) {
        super(context);
        // Outside edit mode the context must be an Activity, otherwise this cast throws; the
        // Activity is needed for orientation checks and the gesture detectors.
        if (!isInEditMode()) mActivity = (Activity) context;
        init();
    }

    public VHVideoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) mActivity = (Activity) context;
        init();
    }

    private void init() {
        mCameraHelper = new CameraHelper();
        // The parent may not be attached yet during construction; setCameraDrawMode looks it up
        // again if this is null.
        mParentViewGroup = (ViewGroup) this.getParent();
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i(TAG, "surfaceCreated...");
                // Opening the camera here uses mRenderer and mSurfaceTexture, which exist only
                // after init(config) has run.
                startPreview();
                mRenderer.setViewSurface(holder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i(TAG, "surfaceChanged:width=" + width + ",height:" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i(TAG, "surfaceDestoryed...");
                // Frees the camera whenever the surface goes away, so the camera is held only
                // while the view is on screen.
                releaseCamera();
                mRenderer.setViewSurface(null);
            }
        });
        mGestureDetector = new GestureDetector(mActivity, new VHGestureDetector());
        mScaleGestureDetector = new ScaleGestureDetector(mActivity, new VHScaleGestureDetector());
    }

    @Override
    public void setEnCodeType(int type) {
        this.encodeType = type;
        // Before init the type is only stored; init passes encodeType to the renderer it creates.
        if (mRenderer!=null)
        mRenderer.setEnCodeType(type);
    }

    /**
     * 根据推流配置初始化渲染器
     *
     * @param config 推流配置
     */
    @Override
    public void init(VHLivePushConfig config) {
        // Configuration is applied only once, in IDLE; calls in any later state are ignored.
        if (mStatus != Constants.State.IDLE) return;
        mPreviewWidth = config.getVideoWidth();
        mPreviewHeight = config.getVideoHeight();
        mVideoFps = config.videoFrameRate;
        int width = 0;
        int height = 0;
        //横屏时使用原尺寸，其他情况宽高互换
        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == mActivity.getRequestedOrientation()) {
            width = mPreviewWidth;
            height = mPreviewHeight;
        } else {
            width = mPreviewHeight;
            height = mPreviewWidth;
        }
        // The surface and renderer use the config size, swapped in portrait: a 1280x720 config
        // gives 720x1280 unless the activity requests landscape.
        getHolder().setFixedSize(width, height);
        mRenderer = new VHGLVideoRender(width, height);
        mRenderer.prepare();
        mRenderer.setBeautifyLevel(filterLevel);
        mRenderer.setFilterEnable(filterEnable);
        mRenderer.setVideoFps(config.videoFrameRate);
        mRenderer.setEnCodeType(encodeType);
        mRenderer.setOnDataReceivedListener(mlistener);
        //GL和摄像头的SurfaceTexture 绑定
        mSurfaceTexture = mRenderer.getInputSurfaceTexture();
        // Attaches the draw-on-frame listener to the texture the camera will write into.
        mSurfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
    }

    @Override
    public void setEncSurface(Surface surface) {
        mRenderer.setEncSurface(surface);
    }

    @Override
    public void release() {
        if (mRenderer != null) mRenderer.release();
    }

    @Override
    public int startCapture() {
        // Start fails with ERROR_RECORDER_START_FAILED when the last startPreview left
        // mCameraEnable false, and with ERROR_STATE after releaseCapture has set END.
        int result = -1;
        switch (mStatus) {
            case IDLE:
            case STOP:
                if (mCameraEnable) {
                    mStatus = Constants.State.START;
                    mRenderer.startPush();
                } else {
                    Log.e(TAG, "video capture start failed,please check camera permission");
                    result = ERROR_RECORDER_START_FAILED;
                }
                break;
            case START:
                break;
            case END:
                Log.e(TAG, "status error:videoCapture already released");
                result = ERROR_STATE;
                break;
        }
        return result;
    }

    @Override
    public int stopCapture() {
        // Returns -1 in every case; only a START state is moved to STOP.
        int result = -1;
        if (mStatus == Constants.State.START) {
            mRenderer.stopPush();
            mStatus = Constants.State.STOP;
        }
        return result;
    }

    @Override
    public int releaseCapture() {
        // After this startCapture can never succeed again; the renderer itself is freed only by
        // release().
        stopCapture();
        mStatus = Constants.State.END;
        return -1;
    }


    @Override
    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        // The listener is also stored so that init can pass it to a renderer created later.
        if (mRenderer != null) {
            mRenderer.setOnDataReceivedListener(listener);
        }
        mlistener = listener;
    }

    /**
     * @param cameraId 摄像头id（摄像头存在的情况下）
     * @return 当前生效的摄像头id
     */
    @Override
    public int changeCamera(int cameraId) {
        long now = System.currentTimeMillis();
        // Acts only if more than 2000 ms have passed, or if the clock moved backwards; for example
        // with preTS 10000 and now 11500 the call does nothing and returns the current id.
        if (now - preTS > 2000 || (now - preTS < 0)) {
            releaseCamera();
            mCameraId = cameraId;
            startPreview();
            preTS = now;
        }
        return mCameraId;
    }

    /**
     * 切换前置后置摄像头
     */
    @Override
    public int switchCamera() {
        long now = System.currentTimeMillis();
        if (now - preTS > 2000 || (now - preTS < 0)) {
            releaseCamera();
            // Cycles through camera ids: with two cameras, 0 becomes 1 and 1 becomes 0.
            mCameraId = (mCameraId + 1) % mCameraHelper.getNumberOfCameras();
            mRenderer.resetDropBuffer();

            startPreview();
            preTS = now;
        }
        return mCameraId;
    }
    /**
     * 设置直播流的美颜
     * @deprecated 此方法将废弃，请使用{@link #setFilterEnable(boolean)}
     * @param filter 传入VHBeautyFilter则开启美颜，否则关闭美颜
     */
    @Override
    @Deprecated
    public void setFilter(VHImageFilter filter) {
        // instanceof is already false for null, so any non-beauty filter or null turns beauty off.
        if(null != filter && filter instanceof VHBeautyFilter){
            setFilterEnable(true);
        }else{
            setFilterEnable(false);
        }
    }
    public boolean isFilterEnable() {
        return filterEnable;
    }
    /**
     * 设置美颜是否可用，不设置则默认开启
     * @param enable 是否开启美颜
     */
    @Override
    public void setFilterEnable(boolean enable){
        this.filterEnable = enable;
        // Uses mRenderer directly, so this must follow init(config).
        mRenderer.setFilterEnable(this.filterEnable);
    }
    public int getBeautifyLevel() {
        return filterLevel;
    }
    /**
     * 设置美颜的程度，不设置则默认为1
     * @param level 美颜等级
     */
    @Override
    public void setBeautyLevel(int level) {
        this.filterLevel = level;
        mRenderer.setBeautifyLevel(this.filterLevel);
    }

    @Override
    public void setZoom(int level) {
        // Needs an open camera; the level is passed through unchanged, so callers keep it between
        // 0 and the camera's max zoom.
        if (mCamera.getParameters().isZoomSupported()) {
            Log.i(TAG,"setZoom:"+level);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setZoom(level);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * 开启/关闭闪光灯
     *
     * @return 当前闪光灯状态
     */
    @Override
    public boolean changeFlash(boolean isopen) {
        if (isopen) {
            // Camera id 0 is treated as the one with a torch; any other id logs a warning and
            // reports the flash as off.
            if (mCameraId == 0) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
                return true;
            } else {
                Log.w(TAG, "前置摄像头，无闪光灯！");
                return false;
            }
        } else {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            // Turning the flash off always reports false, the new flash state.
            return false;
        }
    }

    @Override
    public void focus(int x, int y) {

    }

    @Override
    public boolean setEnable(boolean enable) {
        return false;
    }

    @Override
    public void setGestureEnable(final boolean enable) {
        mGestureEnable = enable;
    }

    @Override
    public void setCameraDrawMode(final int mode) {
        if (mParentViewGroup == null) mParentViewGroup = (ViewGroup) this.getParent();
        if (mParentViewGroup == null) return;
        // Posting to the parent defers the work until after its layout pass, so measured sizes are
        // set.
        mParentViewGroup.post(new Runnable() {
            @Override
            public void run() {
                int targetWidth = mParentViewGroup.getMeasuredWidth();
                int targetHeight = mParentViewGroup.getMeasuredHeight();
                mDrawMode = mode;
                int recorderWidth = 0;
                int recorderHeight = 0;
                // Uses the same landscape rule as init, so the frame aspect matches the renderer
                // size.
                if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == mActivity.getRequestedOrientation()) {
                    recorderWidth = mPreviewWidth;
                    recorderHeight = mPreviewHeight;
                } else {
                    recorderWidth = mPreviewHeight;
                    recorderHeight = mPreviewWidth;
                }
                CGRectUtil.CGRect recorderRect = new CGRectUtil.CGRect(0, 0, recorderWidth, recorderHeight);
                CGRectUtil.CGRect targetRect = new CGRectUtil.CGRect(0, 0, targetWidth, targetHeight);
                CGRectUtil.CGRect adjustRect = new CGRectUtil.CGRect(0, 0, targetWidth, targetHeight);
                // DRAW_MODE_ASPECTFIT fits the whole frame inside the parent, DRAW_MODE_ASPECTFILL
                // fills it. Any other mode uses the parent's full size unchanged.
                if (mode == Constants.VideoMode.DRAW_MODE_ASPECTFIT) adjustRect = CGRectUtil.adjustFitScreenFrame(recorderRect, targetRect);
                else if (mode == Constants.VideoMode.DRAW_MODE_ASPECTFILL) adjustRect = CGRectUtil.adjustFillScreenFrame(recorderRect, targetRect);
                // Only RelativeLayout, FrameLayout and LinearLayout parents are handled; other
                // layout params are left unchanged. The x and y offsets become equal margins on
                // opposite sides, and the view is also centered.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams((int) adjustRect.width, (int) adjustRect.height);
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    relativeParams.setMargins((int) adjustRect.x, (int) adjustRect.y, (int) adjustRect.x, (int) adjustRect.y);
                    setLayoutParams(relativeParams);
                } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) adjustRect.width, (int) adjustRect.height);
                    frameParams.setMargins((int) adjustRect.x, (int) adjustRect.y, (int) adjustRect.x, (int) adjustRect.y);
                    frameParams.gravity = Gravity.CENTER;
                    setLayoutParams(frameParams);
                } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) adjustRect.width, (int) adjustRect.height);
                    linearParams.setMargins((int) adjustRect.x, (int) adjustRect.y, (int) adjustRect.x, (int) adjustRect.y);
                    linearParams.gravity = Gravity.CENTER;
                    setLayoutParams(linearParams);
                }
            }
        });
    }

    private boolean startPreview() {
        // Without a configured size no camera is opened, and mCameraEnable keeps its earlier
        // value.
        if (mPreviewWidth ==0|| mPreviewHeight==0) {
            return false;
        }
        // Reset so that each failure below can mark the camera unusable, which startCapture and
        // onTouchEvent then check.
        mCameraEnable = true;
        Camera.Parameters parameters = null;
        try {
            mCamera = mCameraHelper.openCamera(mCameraId);
            parameters = mCamera.getParameters();
            // The camera preview always uses the unswapped config size, such as 1280x720; the
            // rotation given to the renderer later turns it upright in portrait.
            parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        } catch (Exception e) {
            e.printStackTrace();
            mCameraEnable = false;
        }
        // If opening failed, parameters may still be null, so this returns before it is used.
        if (!mCameraEnable) return false;
        // Continuous video focus is used only when the camera lists it; otherwise the camera's
        // current focus mode is kept.
        List<String> supportFocusModes = parameters.getSupportedFocusModes();
        Log.d(TAG, "supportFocusModes --> " + supportFocusModes);
        if (supportFocusModes != null) {
            if (supportFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                Log.w(TAG, "不支持视频连续自动对焦！");
            }
        }
        try {
            // A rejected parameter set marks the camera unusable and leaves it open; other
            // exceptions are only logged and the preview continues.
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera parameters is failed");
            mCameraEnable = false;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCameraHelper.getCameraDisplayOrientation(mActivity, mCameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        mCameraHelper.getCameraInfo(mCameraId, info);
        // Landscape uses a 180 degree rotation and portrait 90 degrees; the facing only decides
        // the horizontal flip and the front flag.
        Rotation orientation = Rotation.NORMAL;
        boolean flipHorizontal;
        boolean frontCamera;
        //后置摄像头水平翻转，前置摄像头不翻转
        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == mActivity.getRequestedOrientation()) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                flipHorizontal = true;
                frontCamera = false;
            } else {
                flipHorizontal = false;
                frontCamera = true;
            }
            orientation = Rotation.ROTATION_180;
        } else {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                flipHorizontal = true;
                frontCamera = false;
            } else {
                flipHorizontal = false;
                frontCamera = true;
            }
            orientation = Rotation.ROTATION_90;
        }

        try {
            // Binding the camera to the renderer's input texture is what routes frames into GL; if
            // it fails the camera is closed and marked unusable.
            mCamera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
            mCamera.release();
            mCamera = null;
            mCameraEnable = false;
            return mCameraEnable;
        }
        mCamera.startPreview();

        Log.d(TAG, "cameraid: " + mCameraId + " flipHorizontal: " + flipHorizontal + " flipVertical: " + false + " orientation: " + orientation.asInt() + " facingFront: " + frontCamera);
        // Vertical flip is always false here; the front flag lets the renderer tell camera sides
        // apart.
        mRenderer.setRotation(orientation, flipHorizontal, false, frontCamera);
        // Reattaches the listener that releaseCamera removed, so draws resume with the new camera.
        mSurfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);

        return mCameraEnable;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The listener is removed first so no frame callback reaches the renderer while the
            // camera is stopping.
            mSurfaceTexture.setOnFrameAvailableListener(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only two-finger events go to the pinch detector, and only while the camera opened; all
        // other events get the default view handling.
        if (mGestureEnable && mCameraEnable) {
            if (event.getPointerCount() == 2) {
                return mScaleGestureDetector.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    private void focusOnTouch(int x, int y) {
        Rect rect = getFocusRect(x, y);
        focusOnRect(rect);
    }

    //将触摸点转换为摄像头对焦区域坐标（-1000~1000）
    private Rect getFocusRect(int x, int y) {
        int width = 100, height = 100;
        Rect rect = new Rect(x - width, y - height, x + width, y + height);
        // Maps view pixels to -1000..1000 with integer math: on a 1000 px wide view, a tap at
        // x=500 gives a box from 400 to 600, so left=-200 and right=200. Edges past the view are
        // clamped.
        int left = rect.left * 2000 / getWidth() - 1000;
        int top = rect.top * 2000 / getHeight() - 1000;
        int right = rect.right * 2000 / getWidth() - 1000;
        int bottom = rect.bottom * 2000 / getHeight() - 1000;
        if (left < -1000) left = -1000;
        if (top < -1000) top = -1000;
        if (right > 1000) right = 1000;
        if (bottom > 1000) bottom = 1000;
        return new Rect(left, top, right, bottom);
    }

    protected void focusOnRect(Rect rect) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            Log.d(TAG, "parameters.getMaxNumFocusAreas() : " + parameters.getMaxNumFocusAreas());
            // One focus area with the top weight 1000 is set only if the camera supports focus
            // areas; pending autofocus is cancelled before the parameters are applied.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                Camera.Area area = new Camera.Area(rect, 1000);
                focusAreas.add(area);
                parameters.setFocusAreas(focusAreas);
            }
            mCamera.cancelAutoFocus();
            mCamera.setParameters(parameters);
        }
    }

    /**
     * onDown returns true so the detector keeps tracking the gesture and can report a single tap,
     * which is passed to focus.
     */
    class VHGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.i(TAG, "onSingleTapUp:X=" + event.getX() + ",Y=" + event.getY());

            focus((int) event.getX(), (int) event.getY());
            return false;
        }
    }

    class VHScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener{

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currentSpan = detector.getCurrentSpan();
            // Each onScale call moves zoom by exactly one step, however far the fingers moved, and
            // clamps it to 0..max zoom; for example spreading from zoom 3 gives 4, pinching gives
            // 2, and pinching at 0 stays 0.
            if (currentSpan - span > 0) {
                zoom++;
                if (zoom > mCamera.getParameters().getMaxZoom()){
                    zoom = mCamera.getParameters().getMaxZoom();
                }
            } else {
                zoom--;
                if (zoom < 0){
                    zoom = 0;
                }
            }
            setZoom(zoom);
            span = currentSpan;
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Starting from the camera's present zoom lets a new pinch continue from the current
            // level instead of jumping back.
            span = detector.getCurrentSpan();
            zoom = mCamera.getParameters().getZoom();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Clears the shared span and step so the next pinch is seeded again by onScaleBegin.
            span = 0.0f;
            zoom = 0;
        }
    }

    public Activity getActivity(){
        return mActivity;
    }
}
