/*
 * Forwards event codes and raw audio and video buffers to a single LiveCallback given at
 * construction, skipping each forward when that callback is null. One event code,
 * HTTPS_REQUEST_MSG, is handled here instead: its text is logged and handed to an asynchronous
 * HTTP GET. The integer constants are the codes that arrive as what in onEvent and pass on to
 * notifyEvent. Return values from the audio and hardware-decode paths are decided here when no
 * observer exists.
 */
package com.pelvador.jni;

import android.util.Log;

import com.pelvador.vhallrtc.common.HttpRequest;

public class PelvadorLiveObs {

    public interface LiveCallback {
        // 数据回调通知接口
        void notifyEvent(int what, String msg);
        void notifyVideoData(byte[] data, int width, int height);
        int notifyAudioData(byte[] data, int length);

        // 硬解相关回调
        void onHardDecodeVideoData(byte[] data, int InputLength, int frameType, int nCost, long append_ts);
        VideoInfo insertHardDecodedData();
    };

    private final static String TAG = "LiveObs";

    // 通信错误码定义
    public final static int OK_PublishConnect = 0;
    public final static int ERROR_PublishConnect = 1;
    public final static int OK_WatchConnect = 2;
    public final static int ERROR_WatchConnect = 3;
    public final static int StartBuffering = 4;
    public final static int StopBuffering = 5;
    public final static int ERROR_Param = 6;
    public final static int ERROR_Recv = 7;
    public final static int ERROR_Send = 8;
    public final static int INFO_Speed_Upload = 9;
    public final static int INFO_Speed_Download = 10;
    public final static int INFO_NetWork_Status = 11;
    public final static int INFO_Decoded_Video = 12;
    public final static int INFO_Decoded_Audio = 13;
    public final static int Upload_Network_Exception = 14;
    public final static int Upload_Network_OK = 15;
    public final static int CDN_Start_Switch = 16;
    public final static int Recv_Stream_Type = 17;
    public final static int VIDEO_QUEUE_FULL = 18;
    public final static int AUDIO_QUEUE_FULL = 19;
    public final static int VIDEO_ENCODE_BUSY = 20;
    public final static int VIDEO_ENCODE_OK = 21;
    public final static int RECONNECTING = 22;

    public final static int ONCUEPOINT_AMF_MSG = 23;

    // 硬解回调
    public final static int HWDecoder_Video_Init = 101;
    public final static int AUDIO_RECORD_INIT_ERROR = 101;      // 音频录制初始化错误
    public final static int HWDecoder_Video_Destory = 102;

    public final static int DEMUX_METADATA_SUCCESS = 201;
    public final static int HTTPS_REQUEST_MSG = 202;

    private LiveCallback mObserver = null;

    public PelvadorLiveObs(LiveCallback callback) {
        mObserver = callback;
    }

    /**
     * The second argument is the log text and request argument for HTTPS_REQUEST_MSG and the
     * message for every other code. The observer is never told about HTTPS_REQUEST_MSG, and other
     * events are silently dropped when no observer was supplied.
     */
    public void onEvent(int what, String len) {
        // 请求消息由本类直接发出,不转给回调
        if (what == HTTPS_REQUEST_MSG) {
            Log.d(TAG, len);
            HttpRequest.httpGetAsyncRequest(len);
        }
        else {
            if(null != mObserver)
                mObserver.notifyEvent(what, len);
        }
    }

    /**
     * The len argument is not forwarded; the observer gets only the buffer and its width and
     * height.
     */
    public void onRawVideo(byte[] data, int len, int width, int height) {
        if(null != mObserver)
            mObserver.notifyVideoData(data, width, height);
    }

    /**
     * Yields -1 when there is no observer, otherwise whatever notifyAudioData returns.
     */
    public int onRawAudio(byte[] data, int len) {
        int ret = -1;
        if(null !=  mObserver)
            ret = mObserver.notifyAudioData(data, len);

        return ret;
    }

    /**
     * Returns 1 whether or not an observer received the frame, so the caller cannot tell from the
     * result that no callback exists.
     */
    public int onHWDecodeVideo(byte[] data, int length, int frameType, int nCost, long timestamp) {
        if(null != mObserver) {
            mObserver.onHardDecodeVideoData(data, length, frameType, nCost, timestamp);
        }
        return 1;
    }

    /**
     * Returns the observer's VideoInfo widened to Object, or null when no observer is set.
     */
    public Object getHWDecodeVideo() {
        if(null != mObserver) {
            return mObserver.insertHardDecodedData();
        }
        else
            return null;
    }

    public void release() {

    }
}
