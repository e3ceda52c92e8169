/*
 * Groups the player's shared constants into nested holders: a display-state enum, integer error
 * and event codes, string keys for stream addresses and resolution labels, integer message codes
 * and integer draw modes. None of it holds state, so classes read these values and compare them
 * with what they receive.
 */
package com.pelvador.player;

/**
 * 播放器相关常量:<p>
 */
public class Constants {

    /**
     * 视频显示状态
     */
    public enum State {
        /**
         * Declared order fixes each constant's ordinal, so NONE is 0 and END is 6; reordering the
         * list changes ordinal() and compareTo results for every caller.
         */
        NONE,
        IDLE,
        START,
        PAUSE,
        STOP,
        BUFFER,
        END
    }


    /**
     * PLAYER 播放错误码
     */
    public static final class ErrorCode {
        /**
         * These are compile-time int constants, so they are inlined into any class that reads
         * them; changing a value needs those classes rebuilt as well.
         */
        public static final int ERROR_INIT = -1;                  //初始化失败
        public static final int ERROR_REC = -2;                   //收流失败
        public static final int ERROR_NET = -3;                   //网络故障
        public static final int ERROR_CONNECT = -1;              //连接异常
        public static final int ERROR_INIT_FIRST = -2;
        public static final int ERROR_PUSH = 1;
        public static final int ERROR_SEND = 2;
        public static final int ERROR_VIDEO_CAPTURE = 2;
        public static final int ERROR_AUDIO_CAPTURE = 3;
        public static final int ERROR_PARAM = 3;
    }

    public static final class Event {
        /**
         * The event codes are also inlined compile-time ints; the trailing notes name the extra
         * values a few events carry alongside the code.
         */
        public static final int EVENT_INIT_SUCCESS = -273;   //初始化成功
        public static final int EVENT_URL = -4096;           //获得到视频地址
        public static final int EVENT_STREAM_START = -272;   //收流成功
        public static final int EVENT_STREAM_STOP = -273;    //往流停止
        public static final int EVENT_VIDEO_SIZE_CHANGED = -265;//视频大小有改变 param2 = width，param3 = height
        public static final int EVENT_NO_STREAM = -275;      //暂无流 等待推流
        public static final int EVENT_STATUS_STARTING = -257;//缓存中
        public static final int EVENT_STREAM_MSG = -274;     //流消息 systemBusy 后台推流软件设备数量超上限
        public static final int EVENT_DPI_CHANGED = -260;    //分辨率切换，param2=rate
        public static final int EVENT_SUBTITLE_INFO = -263;  //subtitle字幕显示
        public static final int EVENT_STOP_BUFFER = -264;
        public static final int EVENT_DPI_LIST = -261;       //分辨率列表
        public static final int EVENT_NETWORK_OBS = 5;             //网络可感知
        public static final int EVENT_NETWORK_UNOBS = 6;           //网络不可感知
        public static final int EVENT_UPLOAD_SPEED = 4;            //上行速率，ext=speed
        public static final int EVENT_DOWNLOAD_SPEED = -262;       //下载速率 param2=speed单位KB/s
        public static final int EVENT_CUE_POINT = -262;            //调查问卷(data=time;cuePointMsg=eventType-cuePointJsonData)

    }

    /**
     * Address keys come first, then resolution labels; all are Strings, so callers must compare
     * them with equals rather than ==.
     */
    public static final class Rate {
        public static final String RTMP_URL = "rtmp_url";
        public static final String FLV_URL = "httpflv_url";
        public static final String MP4_URL = "mp4_domainname";
        public static final String HLS_URL = "hls_domainname";
        public static final String DPI_SAME = "same";
        public static final String DPI_SD = "360p";
        public static final String DPI_XHD = "720p";
        public static final String DPI_CROP = "916crop";
        public static final String DPI_HD = "480p";
        public static final String DPI_AUDIO = "a";


    }

    /**
     * vod js实现回调
     */
    public static final class Message {
        /**
         * 初始化失败
         */
        public static final int MSG_INIT_FAILED = 1;
        /**
         * 初始化成功
         */
        public static final int MSG_INIT_SUCCESS = 2;
        /**
         * 开始播放
         */
        public static final int MSG_START_PLAY = 3;

        /**
         * Message codes run from 1 to 6 with no gaps, following the documented init, start and
         * release messages.
         */
        public static final int MSG_RESOLUTION_CHANGED = 4;

        public static final int MSG_RESOLUTION_LIST = 5;

        public static final int MSG_RELEASE_PLAYER = 6;

    }
    /**
     * VodPlayerView.updateTextureViewSize reads these: NONE sizes the texture to the raw video
     * size, ASPECTFIT divides by the larger video-to-view ratio so the whole frame fits, and
     * ASPECTFILL divides by the smaller ratio so the view is covered.
     */
    public static final class VideoMode {

        /**
         * 不处理
         */
        public static final int DRAW_MODE_NONE = 0;
        /**
         * 优先保证视频内容全部显示（视频等比例缩放，可能有部分空白区域）
         */
        public static final int DRAW_MODE_ASPECTFIT = 1;
        /**
         * 优先填充视图区域（视频大小等比例缩放，以保证铺满视图，可能有部分内容无法显示）
         */
        public static final int DRAW_MODE_ASPECTFILL = 2;
    }
}
