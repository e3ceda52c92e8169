/*
 * Wraps a native live-streaming library through JNI, with one native object per instance. Each
 * instance creates its native counterpart in the constructor by passing a LiveCreateType value to
 * CreateVinnyLive, and releases it from finalize via DestoryVinnyLive. Two lazily created
 * process-wide instances cover the publish and play roles, and the public int constructor lets
 * callers make more. Instance natives act on that native object and depend on the static block
 * having loaded both libraries first; the static natives, such as the pixel-format converters and
 * rotators, need no instance.
 */
package com.pelvador.jni;

public class PelvadorLiveApi extends JniObject {
    public static final int FRAME_TYPE_HEAD = 0;
    public static final int FRAME_TYPE_I = 3;
    public static final int FRAME_TYPE_P = 4;
    public static final int FRAME_TYPE_B = 5;
    
    /**
     * Neither shared reference is ever reset here, so once built each instance stays reachable and
     * its finalize-driven native release does not run while this class remains loaded.
     */
    private static volatile PelvadorLiveApi mNativeLivePush = null;
    private static volatile PelvadorLiveApi mNativeLivePlayer = null;

    private PelvadorLiveApi() {

    }
    
    /**
     * Lazily creates one shared publish-side instance; the outer null check skips locking once it
     * exists, the inner one stops two racing threads from both constructing it. The field is
     * volatile, so no thread sees a partly constructed instance.
     */
    public static PelvadorLiveApi getPushInstance() {
        if (null == mNativeLivePush) {
            synchronized (PelvadorLiveApi.class) {
                if (null == mNativeLivePush) {
                    mNativeLivePush = new PelvadorLiveApi(LiveCreateType.kLivePublish.getValue());
                }
            }
        }
        return mNativeLivePush;
    }
    
    /**
     * Uses the same double-checked pattern as getPushInstance and the same class-wide lock, so the
     * first creation of one role can briefly block the first creation of the other.
     */
    public static PelvadorLiveApi getPlayInstance() {
        if (null == mNativeLivePlayer) {
            synchronized (PelvadorLiveApi.class) {
                if (null == mNativeLivePlayer) {
                    mNativeLivePlayer = new PelvadorLiveApi(LiveCreateType.kLivePlayer.getValue());
                }
            }
        }
        return mNativeLivePlayer;
    }
    
    /**
     * Every call makes a separate native object, independent of the two shared ones; for example,
     * new PelvadorLiveApi(1) gives a second player alongside getPlayInstance().
     */
    public PelvadorLiveApi(int type) {
        CreateVinnyLive(type);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes the object, so the native release has no
        // fixed timing; the native object is freed before the superclass's finalize runs.
        DestoryVinnyLive();
        super.finalize();
    }

    /**
     * CreateType: 分别对应相关推流及播放端
     * 0 : LivePublish
     * 1 : LivePlayer
     */
    public enum LiveCreateType {
        kLivePublish(0),
        kLivePlayer(1);

        private int _value;
        LiveCreateType(int value) {
            _value = value;
        }

        /**
         * The constructor forwards this integer to CreateVinnyLive, so renumbering the constants
         * changes which native role gets created.
         */
        public int getValue() {
            return _value;
        }
    }

    /**
     * Load order matters: vhffmpeg is loaded first so PelvadorLiveApi can resolve its symbols against
     * it; any native call before this block completes fails.
     */
    static
    {
        System.loadLibrary("vhffmpeg");
        System.loadLibrary("PelvadorLiveApi");
    }

    // 构造推流对象
    private native void CreateVinnyLive(int type);
    // 注册异常回调
    public native int AddPushObs(Object o);
    /**
     * Player-side counterpart of AddPushObs; both take a plain Object, so nothing at compile time
     * checks the observer's type.
     */
    public native int AddPlayerObs(Object o);

    // 开始推流(输入类型为rmtp的推流地址)
    public native int StartPublish(String url);
    // 停止推流
    public native int StopPublish();
    // 推数据
    public native int PushVideoData(byte[] videoData, int vLen);
    public native int PushAACData(byte[] AACData, int AacLen, long timestamp);
    public native int PushAudioData(byte[] audioData, int aLen);
    public native int PushH264Data(byte[] videoData, int vLen, int vType, long timestamp);
    // 带时间戳的推视频接口
    public native int PushVideoDataMs(byte[] videoData, int vLen, long ms);
    // 带时间戳的推音频接口
    public native int PushAudioDataMs(byte[] audioData, int aLen, long ms);

    // 开始播放
    public native int StartRecv(String url);
    // 停止播放
    public native int StopRecv();

    // 获取最小缓冲区时间
    public native int GetRealityBufferTime();
    // 强行调整缓冲区时间函数
    public native int SetParam(String key, int value);
    // 启用(禁用)降噪
    public native int OpenNoiseCancelling(boolean bEnable);

    // 释放对象
    public native void DestoryVinnyLive();

    // 声音放大系数
    public native int SetVolumeAmplificateSize(float size);
    // 设置debug参数
    public native int SetMonitorLogParam(String param);

    // 使能调试模式(请在创建对象前使用)
    public static native void EnableDebug(boolean bEnableDebug);

    // 带音视频标识的推视频接口
    public native int PushH264DataTs(byte[] videoData, int vLen, int vType, long ms);
    /**
     * Unlike PushAACData, this audio call carries an extra aType integer alongside the millisecond
     * timestamp.
     */
    public native int PushAACDataTs(byte[] audioData, int aLen, int aType, long ms);

    // 和直播根据token获取对应的rmpt地址
    public static native String TokenTransition(String url);

    // 图像处理相关jni接口
    public static native void ConvertARGB8888ToYUV420SP(byte[] src, byte[] yuv, int width, int height);
    public static native void ConvertABGR8888ToYUV420SP(byte[] src, byte[] yuv, int width, int higth);
    public static native void ConvertRGBA8888ToYUV420SP(byte[] src, byte[] yuv, int width, int higth);

    // 图像处理相关jni接口
    public static native void RGBARotate(byte[] src, byte[] dst, int cols, int rows, int cameraid);
    public static native void YUV420spRotate90(byte[] src, byte[] dst, int srcWidth, int srcHeight, int cameraid);

    public static native void ConvertABGRPlaneToData(byte[] data, byte[] yuv, int width, int height, final int lsz, final int rsz);

    public static native void SwapYV122YuvPlanar(byte[] src, byte[] dst, int srcWidth, int srcHeight);
    public static native void SwapYV122SemiPlanar(byte[] src, byte[] dst, int srcWidth, int srcHeight);
    public static native void SwapNV212YuvPlanar(byte[] src, byte[] dst, int srcWidth, int srcHeight);
    public static native void SwapNV212SemiPlanar(byte[] src, byte[] dst, int srcWidth, int srcHeight);
    public static native void YUV420spToRBGA(byte[] yuv, byte[] rgba, int width, int height);
    public static native void GLReadPixels(int x, int y, int width, int height, int format, int type);

    // 反馈so版本号
    public static native String GetMCSDKVersion();
}
