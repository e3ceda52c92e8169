/*
 * Wraps one WebRTC media stream: either a local capture built from a PeerConnectionFactory, or a
 * remote stream described by signaling JSON. It also holds the stream's options, mute state,
 * attributes and attached render views. The local constructor merges caller options and the
 * resolution table into streamOption and the size and bitrate fields, then createLocalStream
 * builds camera or screen video and microphone audio tracks from the stream type. Mute, layout and
 * dual-stream calls change tracks locally and forward a message through signalingChannel. Stats
 * are pulled per track through client.getStats, either once or on a timer, and bitrate is derived
 * from byte counters remembered per SSRC between samples.
 */
package com.pelvador.vhallrtc.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelvador.vhallrtc.common.LogManager;
import com.pelvador.vhallrtc.logreport.LogReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class Stream {

    /**
     * Fixed ids for the local MediaStream and its one video and one audio track.
     * createLocalStream, createLocalVideoTrack and createLocalAudioTrack pass them to the factory.
     */
    public static final String kVHMediaStreamId = "LCMS";
    public static final String kVHVideoTrackId = "LCMSv0";
    public static final String kVHAudioTrackId = "LCMSa0";
    public static final String kVHVideoTrackKind = "video";
    /**
     * Keys written into streamOption, which toString serializes together with the size and bitrate
     * fields.
     */
    public static final String kStreamOptionMinVideoBW = "minVideoBW";
    public static final String kStreamOptionMaxVideoBW = "maxVideoBW";
    public static final String kStreamOptionAudio = "audio";
    public static final String kStreamOptionData = "data";
    public static final String kStreamOptionVideo = "video";
    public static final String kStreamOptionMuteStream = "muteStream";
    public static final String kStreamOptionStreamType = "streamType";
    /**
     * Keys read from the caller's option and from kDefaultFrameResolutionTable. The constructor
     * removes each size or bitrate key from option after reading it, so the raw value is not
     * copied into streamOption by the final merge.
     */
    public static final String kCurrentBitrateKey = "currentBitrateKbps";
    public static final String kFrameResolutionTypeKey = "frameResolutionType";
    public static final String kVideoWidthKey = "videoWidth";
    public static final String kVideoHeightKey = "videoHeight";
    public static final String kMaxBitrateKey = "maxBitrateKbps";
    public static final String kMinBitrateKbpsKey = "minBitrateKbps";
    public static final String kVideoFpsKey = "videoFps";
    public static final String kVideoCodecPreferenceKey = "videoCodecPreference";
    public static final String kSimulcastKey = "simulcast";
    public static final String kNumSpatialLayersKey = "numSpatialLayers";
    public static final String kDualKey = "dual";
    /**
     * Keys inside legacy stats reports. Only reports of type "ssrc" are kept, bytesSent or
     * bytesReceived is chosen by isLocal, and lastDate is stored beside the byte count to time the
     * next sample.
     */
    private static final String kRTCStatsTypeSSRC = "ssrc";
    private static final String kRTCStatsMediaTypeKey = "mediaType";
    private static final String kRTCStatsBytesReceived = "bytesReceived";
    private static final String kRTCStatsBytesSent = "bytesSent";
    private static final String kRTCStatsLastDate = "lastDate";

    /**
     * Public state set by the constructors. The local constructors never assign streamId, so it
     * stays "" unless set from outside.
     */
    public String streamId = "";
    public boolean isLocal = false;
    public boolean isPublish = false;
    public boolean isSubscribe = false;
    public boolean isOverseas = false;
    public MediaStream mediaStream = null;
    public MediaConstraints audioConstraints;
    public MediaConstraints videoConstraints;
    public JSONObject streamOption;
    /**
     * muteStream is the local mute map, and the same object is nested in streamOption under
     * muteStream, so mute calls change both. The whole map is sent on every mute call.
     * remoteMuteStream is taken as given from remote JSON.
     */
    public JSONObject muteStream;
    public JSONObject remoteMuteStream;
    /**
     * userDic is a copy of the remote "user" object made by re-parsing its text, so later edits to
     * the source JSON do not reach it.
     */
    public JSONObject userDic;
    public String userId;
    /**
     * signalingChannel is set only by the remote constructor here, and mute messages are skipped
     * while it is null. client is used only by the stats methods, and a null client makes them
     * return without reporting.
     */
    public SignalingChannel signalingChannel = null;
    public Client client = null;

    private PeerConnectionFactory mPeerFactory = null;
    private EglBase mRootEglBase;
    private Context mApplicationContext;
    private SurfaceTextureHelper mSurfaceTextureHelper;
    /**
     * Non-null only after a camera stream type built its video track. switchCamera and the
     * beautify setters do nothing without it.
     */
    private VHCameraCapturer mVideoCapturerAndroid;

    /**
     * Views currently attached as sinks. Access goes through the synchronized render-view methods.
     */
    private ArrayList<VHRenderView> mRenderViews;
    private ScreenRecorder mScreenRecorder;

    /**
     * The timer and task exist only between startStats and stopStats. A non-null timer makes
     * startStats swap the callback instead of scheduling again.
     */
    private Timer mStatsTimer;
    private TimerTask mTimerTask;
    /**
     * Last byte count and capture time per SSRC, overwritten on each sample.
     * calculateBitrateForStatsReport needs the previous entry to produce a non-zero rate.
     */
    private HashMap<String, HashMap<String, String>> mStatsBySSRC;

    /**
     * Called once per ssrc report of each per-track query. statsSize is the number of tracks
     * queried, and statsIndex is this track's position, with video tracks listed before audio.
     */
    public interface StatsReportCallback {
        public void onResponse(int statsSize, int statsIndex, Map<String, String> statsReport);
    }

    /**
     * Receives the report's mediaType value, the kbps computed against the previous sample, and
     * the raw report map.
     */
    public interface StatsCallback {
        public void onResponse(String trackKind, long currentBitrateKbps, Map<String, String> statsReport);
    }

    /**
     * Last callback passed to startStats or getSsrcStats. Both methods share it, so a later call
     * redirects a running timer's results too.
     */
    private StatsCallback mStatsCallback;

    /**
     * True only with a non-null stream holding at least one audio track. The remote constructor
     * leaves mediaStream null, so this reports false until the field is assigned.
     */
    public boolean hasAudio() {
        return (mediaStream == null || mediaStream.audioTracks.size() <= 0) ? false : true;
    }

    public boolean hasVideo() {
        return (mediaStream == null || mediaStream.videoTracks.size() <= 0) ? false : true;
    }

    /**
     * Reads the data flag from streamOption. The constructor sets it true, and a caller option can
     * override it through the key merge.
     */
    public boolean hasData() {
        return streamOption.optBoolean("data");
    }

    /**
     * Disables every audio track, sets audio true in the shared muteStream, and sends the whole
     * map, so the current video flag is sent as well. mediaStream must be non-null. A JSON failure
     * returns false after the tracks are already disabled.
     */
    public boolean muteAudio(@Nullable FinishCallback finish) {
        for (AudioTrack track:mediaStream.audioTracks) {
            track.setEnabled(false);
        }
        try {
            muteStream.put("audio", true);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        sendMuteStreamMsg(muteStream, finish);
        LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kCallMuteAudioMethod, streamId);
        return true;
    }

    /**
     * Mirror of muteAudio that re-enables tracks and clears the audio flag. Unlike muting, it
     * sends no log report.
     */
    public boolean unmuteAudio(@Nullable FinishCallback finish) {
        for (AudioTrack track:mediaStream.audioTracks) {
            track.setEnabled(true);
        }
        try {
            muteStream.put("audio", false);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        sendMuteStreamMsg(muteStream, finish);
        return true;
    }

    /**
     * Same sequence as muteAudio, applied to the video tracks and the video flag of muteStream.
     */
    public boolean muteVideo(@Nullable FinishCallback finish) {
        for (VideoTrack track:mediaStream.videoTracks) {
            track.setEnabled(false);
        }
        try {
            muteStream.put("video", true);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        sendMuteStreamMsg(muteStream, finish);
        LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kCallMuteVideoMethod, streamId);
        return true;
    }

    /**
     * Re-enables every video track and sends the map with video false. A JSON failure returns
     * false after the tracks are enabled.
     */
    public boolean unmuteVideo(@Nullable FinishCallback finish) {
        for (VideoTrack track:mediaStream.videoTracks) {
            track.setEnabled(true);
        }
        try {
            muteStream.put("video", false);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        sendMuteStreamMsg(muteStream, finish);
        return true;
    }

    /**
     * Does nothing without a camera capturer. The return value is true in every case, because the
     * switch result arrives later and is only logged.
     */
    public boolean switchCamera() {
        if (mVideoCapturerAndroid != null) {
            mVideoCapturerAndroid.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                @Override
                public void onCameraSwitchDone(boolean isFrontCamera) {
                    LogManager.d("onCameraSwitchDone: " + isFrontCamera);
                }

                @Override
                public void onCameraSwitchError(String errorDescription) {
                    LogManager.e("onCameraSwitchError: " + errorDescription);
                }
            });
        }
        return true;
    }

    /**
     * Acts only for remote streams that have a channel. The type value is passed through
     * unchanged.
     */
    public void switchDualStream(@NonNull int type, @Nullable FinishCallback finish) {
        if (signalingChannel != null && !isLocal) {
            signalingChannel.switchDualStream(streamId, type, finish);
        }
    }

    /**
     * The streamId parameter shadows the field. this.streamId is the stream making the request,
     * and the argument names the stream asked to become main.
     */
    public void setMixLayoutMainScreen(String streamId, @Nullable FinishCallback finish) {
        if (signalingChannel != null) {
            LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kMixLayoutMainScreenBroadCast, this.streamId);
            signalingChannel.setMixLayoutMainScreen(this.streamId, streamId, new FinishCallback() {
                @Override
                public void onFinish(int code, @Nullable String msg) {
                    // Only code 200 is logged as success. The caller's finish receives the code
                    // and message in both branches.
                    if (code == 200) {
                        LogReport.instance().reportLogWithKey(LogReport.PelvadorLogReportKey.kMixLayoutMainScreenBroadCastSuccess);
                    } else {
                        LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kMixLayoutMainScreenBroadCastFail, null, msg);
                    }
                    if (finish != null) {
                        finish.onFinish(code, msg);
                    }
                }
            });
        }
    }

    /**
     * Attaches the view as a sink to each video track present now, so tracks added later are not
     * attached. Adding the same view twice puts it in the list twice.
     */
    synchronized public void addRenderView(VHRenderView view) {
        mRenderViews.add(view);
        for (VideoTrack track:mediaStream.videoTracks) {
            track.addSink(view);
        }
        view.stream = this;
        LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kStartRender, streamId);
    }

    /**
     * Acts only for a view in the list. The image is cleared and the sink removed for each video
     * track, then the view's back-reference is dropped.
     */
    synchronized public void removeRenderView(VHRenderView view) {
        if (mRenderViews.contains(view)) {
            mRenderViews.remove(view);
            for (VideoTrack track:mediaStream.videoTracks) {
                view.clearImage();
                track.removeSink(view);
            }
            view.stream = null;
            LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kStopRender, streamId);
        }
    }

    /**
     * Detaches every view from every video track. One stop-render report is sent regardless of how
     * many views there were, even zero.
     */
    synchronized public void removeAllRenderView() {
        for (VHRenderView view:mRenderViews) {
            for (VideoTrack track:mediaStream.videoTracks) {
                view.clearImage();
                track.removeSink(view);
            }
            view.stream = null;
        }
        LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kStopRender, streamId);
        mRenderViews.clear();
    }

    /**
     * Returns the live list, not a copy, so a caller changing it bypasses the lock.
     */
    synchronized public ArrayList<VHRenderView> getRenderViews() {
        return mRenderViews;
    }

    /**
     * Applies the volume to each audio track. Nothing happens while the stream is null.
     */
    public void setVolume(double volume) {
        if (mediaStream != null) {
            for (AudioTrack track:mediaStream.audioTracks) {
                track.setVolume(volume);
            }
        }
    }

    /**
     * Applied through the factory rather than a track. Remote streams have no factory, so the call
     * does nothing for them.
     */
    public void changeVoiceType(int type) {
        if (mPeerFactory != null) {
            mPeerFactory.changeVoiceType(type);
            LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kConfigVioceChange, streamId);
        }
    }

    /**
     * Returns 0 when there is no factory.
     */
    public int getVoiceChangeType() {
        if (mPeerFactory != null) {
            return mPeerFactory.getChangeType();
        }

        return 0;
    }

    public void setPitchChange(double pitch) {
        if (mPeerFactory != null) {
            mPeerFactory.pitchChange(pitch);
        }
    }

    /**
     * The first call creates a timer that fires at once and then every TimeInterval ms (2000).
     * Later calls while it runs only replace the callback. Samples run on the Timer's thread, so
     * the callback is invoked there.
     */
    public void startStats(@NonNull StatsCallback statsCallback) {
        mStatsCallback = statsCallback;
        if (mStatsTimer == null) {
            mStatsTimer = new Timer();
            mTimerTask = new TimerTask() {
                public void run() {
                    gatherTrackStats();
                }
            };
            mStatsTimer.schedule(mTimerTask, 0, TimeInterval);
        }
    }

    /**
     * Cancels both the timer and the task and nulls them, so a later startStats schedules afresh.
     * mStatsBySSRC is kept, so the first rate after a restart is averaged over the whole gap since
     * the last sample.
     */
    public void stopStats() {
        if (mStatsTimer != null) {
            mStatsTimer.cancel();
            mStatsTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Stats stop, and capturers are stopped and released, before the tracks and stream are
     * removed. Calling this twice is harmless because each field is nulled.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void dispose() {
        // Stopping stats first keeps the timer from querying tracks that are about to be removed.
        stopStats();
        if (mVideoCapturerAndroid != null) {
            mVideoCapturerAndroid.stopCapture();
            mVideoCapturerAndroid.dispose();
            mVideoCapturerAndroid = null;
        }

        if (mScreenRecorder != null) {
            mScreenRecorder.stopCapture();
            mScreenRecorder.dispose();
            mScreenRecorder = null;
        }
        // Tracks are removed from the stream before it is disposed. The helper that feeds the
        // capturers is released last.
        removeAudioTracks();
        removeVideoTracks();
        if (mediaStream != null) {
            mediaStream.dispose();
            mediaStream = null;
        }
        if (mSurfaceTextureHelper != null) {
            mSurfaceTextureHelper.dispose();
            mSurfaceTextureHelper = null;
        }
    }

    /**
     * Takes one sample immediately. It replaces mStatsCallback, which also changes where a running
     * timer reports.
     */
    public void getSsrcStats(@NonNull StatsCallback statsCallback) {
        mStatsCallback = statsCallback;
        gatherTrackStats();
    }

    /**
     * Collects video tracks first, then audio, and issues one asynchronous getStats per track. A
     * null client ends the loop early, and a false return from getStats is only logged.
     */
    public void getRTCLegacyStatsReport(@NonNull final StatsReportCallback statsCallback) {
        if (mediaStream == null) {
            return;
        }

        final LinkedList<MediaStreamTrack> statTracks = new LinkedList<>();
        for (VideoTrack track : mediaStream.videoTracks) {
            statTracks.add(track);
        }

        for (AudioTrack track : mediaStream.audioTracks) {
            statTracks.add(track);
        }

        final int statsSize = statTracks.size();
        for (final MediaStreamTrack statTrack : statTracks) {
            if (client == null) {
                return;
            }

            if (!client.getStats(new StatsObserver() {
                @Override
                public void onComplete(StatsReport[] reports) {

                    // Keeps only ssrc reports and flattens each into a name-to-value map. One
                    // report becomes one callback.
                    for (StatsReport report : reports) {
                        if (!report.type.equals(kRTCStatsTypeSSRC)) {
                            continue;
                        }

                        HashMap<String, String> ssrcStats = new HashMap<>();
                        for (StatsReport.Value value : report.values) {
                            ssrcStats.put(value.name, value.value);
                        }
                        if (statsCallback != null) {
                            statsCallback.onResponse(statsSize, statTracks.indexOf(statTrack), ssrcStats);
                        }
                    }
                }
            }, statTrack)) {
                LogManager.e("peerConnection.getStats error.");
            }
        }
    }

    /**
     * Copies streamOption by re-parsing its text, so adding the size and bitrate keys leaves
     * streamOption unchanged. A JSON failure returns "{}".
     */
    public String toString() {
        JSONObject optionObject = null;
        try {
            optionObject = new JSONObject(streamOption.toString());
            optionObject.put(kMinBitrateKbpsKey, mMinBitrateKbps);
            optionObject.put(kCurrentBitrateKey, mCurrentBitrateKbps);
            optionObject.put(kMaxBitrateKey, mMaxBitrateKbps);
            optionObject.put(kVideoWidthKey, mVideoWidth);
            optionObject.put(kVideoHeightKey, mVideoHeight);
            optionObject.put(kVideoFpsKey, mFps);
            optionObject.put(kNumSpatialLayersKey, mSimulcastLayers);
        } catch (JSONException e) {
            e.printStackTrace();
            optionObject = new JSONObject();
        }
        return optionObject.toString();
    }

    /**
     * The numeric values are the ints stored under streamType in streamOption and read from remote
     * JSON.
     */
    public enum PelvadorStreamType {
        PelvadorStreamTypeOnlyAudio(0),
        PelvadorStreamTypeOnlyVideo(1),
        PelvadorStreamTypeAudioAndVideo(2),
        PelvadorStreamTypeScreen(3),
        PelvadorStreamTypeFile(4),
        ;

        private int _value;
        PelvadorStreamType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Values match the row indexes of kDefaultFrameResolutionTable.
     */
    public enum PelvadorFrameResolutionValue {
        PelvadorFrameResolution192x144(0),
        PelvadorFrameResolution240x160(1),
        PelvadorFrameResolution320x240(2),
        PelvadorFrameResolution480x360(3),
        PelvadorFrameResolution570x432(4),
        PelvadorFrameResolution640x480(5),
        ;

        private int _value;

        PelvadorFrameResolutionValue(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Defaults used when nothing overrides them. The table row is applied first, then explicit
     * option keys. For example, frameResolutionType 3 with videoWidth 500 gives width 500 and
     * height 360.
     */
    private int mVideoHeight = 114;
    private int mVideoWidth = 176;
    private int mFps = 15;
    private int mSimulcastLayers = 1;
    private int mStreamType = PelvadorStreamType.PelvadorStreamTypeAudioAndVideo.getValue();
    private int mMaxBitrateKbps = 200;
    private int mCurrentBitrateKbps = 180;
    private int mMinBitrateKbps = 100;
    /**
     * Set from remote JSON, the local constructor's attributes argument, or the setters.
     */
    private String mStreamAttributes;
    private String mUserAttributes;

    public int getSimulcastLayers() {
        return mSimulcastLayers;
    }
    public int getStreamType() {
        return mStreamType;
    }
    public int getMaxBitrateKbps() {
        return mMaxBitrateKbps;
    }
    public int getCurrentBitrateKbps() {
        return mCurrentBitrateKbps;
    }
    public int getMinBitrateKbps() {
        return mMinBitrateKbps;
    }

    public void setAttributes(@NonNull String attribute) {
        mStreamAttributes = attribute;
    }

    public String getAttributes() {
        return mStreamAttributes;
    }

    public String getUserAttributes() {
        return mUserAttributes;
    }

    public void setUserAttributes(@NonNull String attribute) {
        mUserAttributes = attribute;
    }

    public void setEnableBeautify(boolean enable) {
        if (mVideoCapturerAndroid != null) {
            mVideoCapturerAndroid.setEnableBeautify(enable);
        }
    }

    public void setBeautifyLevel(int level) {
        if (mVideoCapturerAndroid != null) {
            mVideoCapturerAndroid.setBeautifyLevel(level);
        }
    }

    /**
     * Stats polling period in milliseconds.
     */
    private static final int TimeInterval = 2000;

    /**
     * Shared base. A projection switches the type to Screen and creates the ScreenRecorder.
     * muteStream starts with both flags false and streamOption enables video, audio and data.
     */
    private Stream(@Nullable int streamType, @Nullable MediaProjection mediaProjection) {
        mRenderViews = new ArrayList<VHRenderView>();
        mStatsBySSRC = new HashMap<String, HashMap<String, String>>();
        if (mediaProjection != null) {
            mStreamType = PelvadorStreamType.PelvadorStreamTypeScreen.getValue();
            // streamType here carries the resultCode given to the public screen constructor.
            mScreenRecorder = new ScreenRecorder(streamType, mediaProjection);;
        }
        muteStream = new JSONObject();
        streamOption = new JSONObject();
        mStreamAttributes = null;
        try {
            muteStream.put("video", false);
            muteStream.put("audio", false);
            streamOption.put(kStreamOptionVideo, true);
            streamOption.put(kStreamOptionAudio, true);
            streamOption.put(kStreamOptionData, true);
            streamOption.put(kStreamOptionMuteStream, muteStream);
        } catch (JSONException e) {
            e.printStackTrace();
            LogManager.e("localMuteStream json object error.");
        }
    }

    /**
     * Builds a remote stream from signaling JSON without creating any media. The dual flag starts
     * at 0.
     */
    public Stream(@NonNull String streamId, @NonNull JSONObject jsonStream, @NonNull SignalingChannel channel) {
        this(0, null);
        this.streamId = streamId;
        this.signalingChannel = channel;
        this.isLocal = false;
        try {
            // remoteMuteStream stays null when the key is absent.
            if (jsonStream.has("muteStream")) {
                remoteMuteStream = jsonStream.getJSONObject("muteStream");
            }
            streamOption.put(kDualKey, 0);

            // A missing "user" object leaves userDic null.
            JSONObject user = jsonStream.optJSONObject("user");
            userDic = user != null ? new JSONObject(user.toString()) : null;
            // optInt gives 0 when the key is missing, which is the OnlyAudio value.
            mStreamType = jsonStream.optInt(kStreamOptionStreamType);
            if (userDic != null) {
                userId = userDic.optString("id");
                mUserAttributes = userDic.optString("attributes");
            }
            mStreamAttributes = jsonStream.optString("attributes");
            // Layers come from the simulcast object's numSpatialLayers. The value is 0 if that key
            // is missing, and the default 1 is kept if the object is absent.
            if (jsonStream.optJSONObject(kSimulcastKey) != null
                    && jsonStream.optJSONObject(kSimulcastKey) instanceof JSONObject) {
                mSimulcastLayers = jsonStream.optJSONObject(kSimulcastKey).optInt(kNumSpatialLayersKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera and microphone stream. The stream type stays AudioAndVideo unless option sets
     * streamType.
     */
    public Stream(@NonNull Context context, @NonNull EglBase eglBase,
                  @NonNull PeerConnectionFactory factory,
                  @Nullable JSONObject option, @Nullable String attributes) {
        this(0, null, context, eglBase, factory, option, attributes, null, null);
    }

    /**
     * Screen stream. resultCode is forwarded as the ScreenRecorder's streamType argument.
     */
    public Stream(@NonNull int resultCode, @NonNull MediaProjection mediaProjection,
                  @NonNull Context context, @NonNull EglBase eglBase,
                  @NonNull PeerConnectionFactory factory,
                  @Nullable JSONObject option, @Nullable String attributes) {
        this(resultCode, mediaProjection, context, eglBase, factory, option, attributes, null, null);
    }

    /**
     * Runs the base setup, applies options and constraints, then marks the stream local and builds
     * its tracks.
     */
    private Stream(@Nullable int streamType, @Nullable MediaProjection mediaProjection, @NonNull Context context,
                   @NonNull EglBase eglBase, @NonNull PeerConnectionFactory factory,
                   @Nullable JSONObject option, @Nullable String attributes,
                   @Nullable MediaConstraints videoConstraints, @Nullable MediaConstraints audioConstraints) {
        this(streamType, mediaProjection);
        mApplicationContext = context;
        mRootEglBase = eglBase;
        mPeerFactory = factory;
        try {
            // Records the current type before reading options. A streamType in option overwrites
            // it below.
            streamOption.put(kStreamOptionStreamType, mStreamType);
            streamOption.put(kStreamOptionMinVideoBW, 0);
            streamOption.put(kVideoCodecPreferenceKey, "VP8");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A null option keeps the defaults and the base streamOption unchanged.
        if (option == null) {
        } else {
            if (option.has(kFrameResolutionTypeKey)) {
                try {
                    int frameResolutionType = option.getInt(kFrameResolutionTypeKey);
                    // The table is parsed on each construction. An index outside 0 to 5 throws
                    // JSONException, which is caught and keeps the defaults. For example, type 2
                    // sets 320x240, current 230, max 270 and min 160, and leaves fps unchanged.
                    JSONArray table = new JSONArray(kDefaultFrameResolutionTable);
                    JSONObject tableObject = table.getJSONObject(frameResolutionType);

                    if (tableObject != null) {
                        if (tableObject.has(kVideoWidthKey)) {
                            mVideoWidth = tableObject.optInt(kVideoWidthKey);
                        }
                        if (tableObject.has(kVideoHeightKey)) {
                            mVideoHeight = tableObject.optInt(kVideoHeightKey);
                        }
                        if (tableObject.has(kMaxBitrateKey)) {
                            mMaxBitrateKbps = tableObject.optInt(kMaxBitrateKey);
                        }
                        if (tableObject.has(kCurrentBitrateKey)) {
                            mCurrentBitrateKbps = tableObject.optInt(kCurrentBitrateKey);
                        }
                        if (tableObject.has(kMinBitrateKbpsKey)) {
                            mMinBitrateKbps = tableObject.optInt(kMinBitrateKbpsKey);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removed whether or not the lookup succeeded, so the type key is never merged
                // into streamOption.
                option.remove(kFrameResolutionTypeKey);
            }

            // Explicit keys override the table row, and each is removed after use.
            if (option.has(kVideoWidthKey)) {
                mVideoWidth = option.optInt(kVideoWidthKey);
                option.remove(kVideoWidthKey);
            }

            if (option.has(kVideoHeightKey)) {
                mVideoHeight = option.optInt(kVideoHeightKey);
                option.remove(kVideoHeightKey);
            }

            if (option.has(kMaxBitrateKey)) {
                mMaxBitrateKbps = option.optInt(kMaxBitrateKey);
                option.remove(kMaxBitrateKey);
            }

            if (option.has(kCurrentBitrateKey)) {
                mCurrentBitrateKbps = option.optInt(kCurrentBitrateKey);
                option.remove(kCurrentBitrateKey);
            }

            if (option.has(kMinBitrateKbpsKey)) {
                mMinBitrateKbps = option.optInt(kMinBitrateKbpsKey);
                option.remove(kMinBitrateKbpsKey);
            }

            if (option.has(kVideoFpsKey)) {
                mFps = option.optInt(kVideoFpsKey);
                option.remove(kVideoFpsKey);
            }

            // More than one layer adds a simulcast object to streamOption. One or fewer adds none.
            if (option.has(kNumSpatialLayersKey)) {
                mSimulcastLayers = option.optInt(kNumSpatialLayersKey);
                option.remove(kNumSpatialLayersKey);
                if (mSimulcastLayers > 1) {
                    JSONObject simulcastJson = new JSONObject();
                    try {
                        simulcastJson.put(kNumSpatialLayersKey, mSimulcastLayers);
                        streamOption.put(kSimulcastKey, simulcastJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The type sets the audio and video flags. A value outside 0 to 4 leaves the flags as
            // they are but is still stored as the type.
            if (option.has(kStreamOptionStreamType)) {
                try {
                    int tmp = option.optInt(kStreamOptionStreamType);
                    if (tmp == PelvadorStreamType.PelvadorStreamTypeOnlyAudio.getValue()) {
                        streamOption.put(kStreamOptionVideo, false);
                    } else if (tmp == PelvadorStreamType.PelvadorStreamTypeOnlyVideo.getValue()) {
                        streamOption.put(kStreamOptionAudio, false);
                    } else if (tmp == PelvadorStreamType.PelvadorStreamTypeAudioAndVideo.getValue() ||
                            tmp == PelvadorStreamType.PelvadorStreamTypeScreen.getValue() ||
                            tmp == PelvadorStreamType.PelvadorStreamTypeFile.getValue()) {
                        streamOption.put(kStreamOptionVideo, true);
                        streamOption.put(kStreamOptionAudio, true);
                    }
                    mStreamType = tmp;
                    streamOption.put(kStreamOptionStreamType, mStreamType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Every key still in option is copied over streamOption, so the caller can override
            // video, audio, data or the codec preference. putOpt skips null values.
            try {
                Iterator keys = option.keys();
                while (keys.hasNext()) {
                    String currentKey = (String) keys.next();
                    streamOption.putOpt(currentKey,
                            option.opt(currentKey));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Simulcast is dropped for any codec other than VP8. For example, H264 with
            // numSpatialLayers 3 removes the simulcast object, while mSimulcastLayers stays 3 and
            // toString still reports 3.
            if (streamOption.has(kVideoCodecPreferenceKey)
                    && !streamOption.optString(kVideoCodecPreferenceKey).equals("VP8")) {
                streamOption.remove(kSimulcastKey);
            }
            LogManager.i("option: " + streamOption.toString() + " width: " + mVideoWidth + " height: " + mVideoHeight
                + " kMaxBitrateKey: " + mMaxBitrateKbps + " kCurrentBitrateKey: " + mCurrentBitrateKbps
                + " kMinBitrateKbpsKey: " + mMinBitrateKbps);
        }

        // A null argument keeps the attributes value set earlier, which is null from the base
        // constructor.
        if (attributes != null) {
            mStreamAttributes = attributes;
        }

        if (videoConstraints == null) {
            this.videoConstraints = new MediaConstraints();
        } else {
            this.videoConstraints = videoConstraints;
        }

        if (audioConstraints == null) {
            this.audioConstraints = new MediaConstraints();
        } else {
            this.audioConstraints = audioConstraints;
        }
        // isLocal must be set before tracks exist, because the stats code picks bytesSent or
        // bytesReceived from it.
        isLocal = true;
        createLocalStream();
        LogReport.instance().reportLogWithKeyAndStreamId(LogReport.PelvadorLogReportKey.kInitLocalStream, streamId);
    }

    /**
     * Rows are indexed by frameResolutionType, and their order matches PelvadorFrameResolutionValue:
     * 0 is 192x144 and 5 is 640x480.
     */
    private static final String kDefaultFrameResolutionTable = "[{\"currentBitrateKbps\":200,\"maxBitrateKbps\":225,\"minBitrateKbps\":125,\"videoHeight\":144,\"videoWidth\":192}," +
            "{\"currentBitrateKbps\":200,\"maxBitrateKbps\":250,\"minBitrateKbps\":150,\"videoHeight\":160,\"videoWidth\":240}," +
            "{\"currentBitrateKbps\":230,\"maxBitrateKbps\":270,\"minBitrateKbps\":160,\"videoHeight\":240,\"videoWidth\":320}," +
            "{\"currentBitrateKbps\":275,\"maxBitrateKbps\":350,\"minBitrateKbps\":170,\"videoHeight\":360,\"videoWidth\":480}," +
            "{\"currentBitrateKbps\":400,\"maxBitrateKbps\":500,\"minBitrateKbps\":185,\"videoHeight\":432,\"videoWidth\":570}," +
            "{\"currentBitrateKbps\":450,\"maxBitrateKbps\":550,\"minBitrateKbps\":200,\"videoHeight\":480,\"videoWidth\":640}]";

    /**
     * The video and audio flags gate track creation. Even with a flag set, the stream type can
     * still produce no track.
     */
    private MediaStream createLocalStream() {
        mediaStream = mPeerFactory.createLocalMediaStream(kVHMediaStreamId);

        if (streamOption.optBoolean(kStreamOptionVideo)) {
            generateVideoTracks();
        }

        if (streamOption.optBoolean(kStreamOptionAudio)) {
            generateAudioTracks();
        }

        return mediaStream;
    }

    private VideoTrack createLocalVideoTrack() {
        // The helper is created on each call, before the type check, and dispose releases it.
        this.mSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", mRootEglBase.getEglBaseContext());
        VideoSource videoSource = null;
        if (mStreamType ==  PelvadorStreamType.PelvadorStreamTypeOnlyAudio.getValue()) {
            return null;
        } else if (mStreamType ==  PelvadorStreamType.PelvadorStreamTypeAudioAndVideo.getValue()
                || mStreamType ==  PelvadorStreamType.PelvadorStreamTypeOnlyVideo.getValue()) {
            // Prefers the first front-facing camera and falls back to the first device listed.
            Camera1Enumerator photoCapEnum = new Camera1Enumerator(false);
            final String[] deviceNames = photoCapEnum.getDeviceNames();
            String videoCapName = deviceNames[0];
            for (String name: deviceNames) {
                if (photoCapEnum.isFrontFacing(name)) {
                    videoCapName = name;
                    break;
                }
            }

            // The video source is built from the capturer before capture starts at the chosen
            // width, height and fps.
            mVideoCapturerAndroid = new VHCameraCapturer(videoCapName, null, false);
            videoSource = mPeerFactory.createVideoSource(mVideoCapturerAndroid);
            mVideoCapturerAndroid.startCapture(mVideoWidth, mVideoHeight, mFps);
        } else if (mStreamType ==  PelvadorStreamType.PelvadorStreamTypeScreen.getValue()) {
            // The screen recorder is given the texture helper and application context before its
            // source is created and capture starts.
            mScreenRecorder.initialize(this.mSurfaceTextureHelper, mApplicationContext, null);
            videoSource = mPeerFactory.createVideoSource(mScreenRecorder);
            mScreenRecorder.startCapture(mVideoWidth, mVideoHeight, mFps);
        } else {
            return null;
        }
        VideoTrack track = mPeerFactory.createVideoTrack(kVHVideoTrackId, videoSource);
        return track;
    }

    /**
     * OnlyVideo yields no audio track. Every other type gets one built with audioConstraints.
     */
    private AudioTrack createLocalAudioTrack() {
        if (mStreamType ==  PelvadorStreamType.PelvadorStreamTypeOnlyVideo.getValue()) {
            return null;
        }

        AudioSource audioSource = mPeerFactory.createAudioSource(audioConstraints);
        AudioTrack track = mPeerFactory.createAudioTrack(kVHAudioTrackId, audioSource);
        return track;
    }

    /**
     * Existing tracks are removed first, so regenerating leaves at most one video track.
     */
    private void generateVideoTracks() {
        removeVideoTracks();
        VideoTrack videoTrack = createLocalVideoTrack();
        if (videoTrack != null) {
            mediaStream.addTrack(videoTrack);
        }
    }

    /**
     * Same replace-then-add order as generateVideoTracks, applied to audio.
     */
    private void generateAudioTracks() {
        removeAudioTracks();
        AudioTrack audioTrack = createLocalAudioTrack();
        if (audioTrack != null) {
            mediaStream.addTrack(audioTrack);
        }
    }

    /**
     * The null check lets dispose run after the stream has been released.
     */
    private void removeVideoTracks() {
        if (mediaStream == null) {
            return;
        }
        for (VideoTrack track:mediaStream.videoTracks) {
            mediaStream.removeTrack(track);
        }
    }

    private void removeAudioTracks() {
        if (mediaStream == null) {
            return;
        }
        for (AudioTrack track:mediaStream.audioTracks) {
            mediaStream.removeTrack(track);
        }
    }

    /**
     * Wraps the mute map with the localStream flag. Without a channel nothing is sent and finish
     * is never called.
     */
    private void sendMuteStreamMsg(JSONObject muteStream, FinishCallback finish) {
        if (muteStream == null) {
            LogManager.e("muteStream==null");
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("muteStream", muteStream);
            message.put("localStream", this.isLocal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (signalingChannel != null) {
            signalingChannel.sendMuteStream(this.streamId, message, finish);
        }
    }

    /**
     * Each report is processed against the previous sample before the current byte count and time
     * are stored. Reversing this order would make every rate compare a sample with itself.
     */
    private void gatherTrackStats() {
        getRTCLegacyStatsReport(new StatsReportCallback() {
            @Override
            public void onResponse(int statsSize, int statsIndex, final Map<String, String> legacyStats) {
                processRTCLegacyStatsReport(legacyStats);

                String bytesKey = "";
                if (isLocal) {
                    bytesKey = kRTCStatsBytesSent;
                } else {
                    bytesKey = kRTCStatsBytesReceived;
                }

                HashMap<String, String> bitrates = new HashMap<>();
                bitrates.put(bytesKey, legacyStats.get(bytesKey));
                bitrates.put(kRTCStatsLastDate,System.currentTimeMillis() + "");
                // Keyed by the report's ssrc value, so each track keeps its own history.
                mStatsBySSRC.put(legacyStats.get(kRTCStatsTypeSSRC), bitrates);
            }
        });
    }

    private void processRTCLegacyStatsReport(Map<String, String> legacyStats) {
        String mediaType = legacyStats.get(kRTCStatsMediaTypeKey);
        long currentBitrateKbps = calculateBitrateForStatsReport(legacyStats);

        if (mStatsCallback != null) {
            mStatsCallback.onResponse(mediaType, currentBitrateKbps, legacyStats);
        }
    }

    /**
     * Bits sent or received since the last sample, divided by elapsed seconds, then by 1000 for
     * kbps. For example, 250000 more bytes over 2000 ms gives 250000*8/2.0/1000 = 1000 kbps. The
     * first sample of an SSRC returns 0.
     */
    private long calculateBitrateForStatsReport(Map<String, String> legacyStats) {
        String bytesKey = "";
        if (isLocal) {
            bytesKey = kRTCStatsBytesSent;
        } else {
            bytesKey = kRTCStatsBytesReceived;
        }

        String ssrc = legacyStats.get(kRTCStatsTypeSSRC);
        long currentBytes = Long.valueOf(legacyStats.get(bytesKey));
        long bitRate = 0l;
        if (mStatsBySSRC.containsKey(ssrc)) {
            Map<String, String> ssrcStat = mStatsBySSRC.get(ssrc);
            if (!ssrcStat.containsKey(bytesKey)) {
                return 0;
            }
            long lastBytes = Long.valueOf(ssrcStat.get(bytesKey));
            if (!ssrcStat.containsKey(kRTCStatsLastDate)) {
                return 0;
            }
            long lastDate = Long.valueOf(ssrcStat.get(kRTCStatsLastDate));
            bitRate = (long) ((currentBytes - lastBytes) * 8 / Math.abs((System.currentTimeMillis() - lastDate) / 1000.0) / 1000.0);
        } else {
            bitRate = 0l;
        }
        return bitRate;
    }
}
