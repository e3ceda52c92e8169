/*
 * Periodically measures a stream's media throughput from WebRTC legacy stats and reports it as
 * Base64-encoded JSON in HTTP GET requests to two log endpoints, together with frame size and
 * status. streamStart arms a 30-second timer and records a byte baseline. Every tick, and once
 * more on streamStop or streamError, gatherTrackStats does three things: it sums the byte counters
 * across the stats reports, derives the bitrate against the stored baseline, and replaces that
 * baseline. The public stream field must be set before any of these run, because every path
 * dereferences it.
 */
package com.pelvador.vhallrtc.logreport;

import android.util.Base64;

import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.common.HttpRequest;
import com.pelvador.vhallrtc.common.LogManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamLogReport{
    /**
     * Holds one entry under kRTCStatsBytesKey: the byte total and the time in ms of the previous
     * sample, both as strings, used as the baseline for the next bitrate.
     */
    private HashMap<String, HashMap<String,String>> mStatsBySSRC = new HashMap<>();
    /**
     * Union of every key/value from the current round's stats reports; later reports overwrite
     * earlier ones with the same key, and the map is cleared at the start of each round.
     */
    private HashMap<String,String> mAllSSRC = new HashMap<>();
    private Timer			mStatsTimer;
    private TimerTask timerTask;
    /**
     * Running sum of sent or received bytes across the reports of the current round.
     */
    private long bytes;
    private static final String kRTCStatsTypeSSRC = "ssrc";
    private static final String kRTCStatsBytesSent = "bytesSent";
    private static final String kRTCStatsBytesReceived = "bytesReceived";
    private static final String kRTCStatsLastDate = "lastDate";
    private static final String kRTCStatsBytes = "bytes";
    private static final String kRTCStatsBytesKey = "bytesKey";
    private static final String kRTCStatsMediaTypeKey = "mediaType";
    private static final String kGoogFrameWidthSent = "googFrameWidthSent";
    private static final String kGoogFrameHeightSent = "googFrameHeightSent";
    private static final String kGoogFrameHeightReceived = "googFrameHeightReceived";
    private static final String kGoogFrameWidthReceived = "googFrameWidthReceived";
    /**
     * Timer delay and interval in milliseconds.
     */
    private static final long period = 30000;

    public static final String kTF = "tf";
    public static final String kUF = "uf";
    public static final String kHeight = "videoHeight";
    public static final String kWidth = "videoWidth";
    public static final String kOS = "os";
    public static final String kBitRate = "bitrate";
    public static final String kTT = "tt";
    public static final String kStreamId = "p";
    public static final String kErrorCode = "errorcode";

    public Stream stream;
    /**
     * streamId is not used here; the reported id comes from stream.streamId.
     */
    public void streamStart(String streamId){
        // The timer is created only once, so repeated calls keep a single schedule, but the
        // baseline below is still reset on every call.
        if (mStatsTimer == null) {
            mStatsTimer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    gatherTrackStats(LogReport.PelvadorLogReportErrorCode.kNoneError, PelvadorStreamStatusTypeStart);
                }
            };
            // The first report comes 30 s after start, then one every 30 s on the Timer's own
            // thread, always as a start-type (in-progress) report with the none error code.
            mStatsTimer.schedule(timerTask,period,period);
        }
        // Baseline of zero bytes at the current time, so the first bitrate covers everything
        // transferred since start.
        HashMap<String,String> map = new HashMap<>();
        map.put(kRTCStatsBytes,"0");
        map.put(kRTCStatsLastDate,""+System.currentTimeMillis());
        mStatsBySSRC.put(kRTCStatsBytesKey,map);
    }

    /**
     * Stops the periodic reports, then sends one final stop-type report with the publish or
     * subscribe success code, chosen by whether the stream is local.
     */
    public void streamStop(){
        if (mStatsTimer != null) {
            mStatsTimer.cancel();
            mStatsTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        gatherTrackStats( stream.isLocal ? LogReport.PelvadorLogReportErrorCode.kPublishSuccess : LogReport.PelvadorLogReportErrorCode.kSubscribeSuccess, PelvadorStreamStatusTypeStop);
    }
    private static final int PelvadorStreamStatusTypeStart  = 0;
    private static final int PelvadorStreamStatusTypeStop  = 1;
    private static final String  kBizDes02  = "biz_des02";
    /**
     * Sends one stop-type report with the publish or subscribe error code; the timer is left
     * running.
     */
    public void streamError(){
        gatherTrackStats( stream.isLocal ? LogReport.PelvadorLogReportErrorCode.kPublishError : LogReport.PelvadorLogReportErrorCode.kSubscribeError, PelvadorStreamStatusTypeStop);
    }
    private Object lock = new Object();
    /**
     * Blocks the caller for up to 1000 ms while the stats callback builds and sends the report.
     * The callback may run once per stats report, and only the call with the last index finishes
     * the round.
     */
    private void gatherTrackStats(final LogReport.PelvadorLogReportErrorCode errorCode, final int type) {
        // Reset per round so that sums and frame sizes never mix with a previous sample.
        bytes = 0;
        mAllSSRC.clear();
        stream.getRTCLegacyStatsReport(new Stream.StatsReportCallback() {
            // Local streams count bytesSent, remote ones bytesReceived.
            @Override
            public void onResponse(int statsNum, int index, Map<String, String> map) {
                String key = stream.isLocal ? kRTCStatsBytesSent : kRTCStatsBytesReceived;
                // Merged so the frame width and height keys are found whichever report carries
                // them.
                mAllSSRC.putAll(map);
                bytes += Long.valueOf(map.get(key));
                // The index is zero-based, so with statsNum 3 the round finishes at index 2; any
                // later index also passes.
                if (statsNum - 1 <= index) {
                    // Must run before the baseline is replaced below, because it reads the
                    // previous sample; swapping the order would make every delta zero.
                    ArrayList<Long> bitrates = calculateBitrateForStatsReport(bytes);
                    HashMap<String,String> newBytesInfo = new HashMap<>();
                    newBytesInfo.put(kRTCStatsBytes,""+bytes);
                    newBytesInfo.put(kRTCStatsLastDate,""+System.currentTimeMillis());
                    mStatsBySSRC.put(kRTCStatsBytesKey,newBytesInfo);

                    LogReport logReport = LogReport.instance();
                    LogReport.PelvadorLogReportKey reportKey = LogReport.PelvadorLogReportKey.kSignalingConnectSuccess;
                    LogReport.PelvadorLogReportKey monitorReportKey = LogReport.PelvadorLogReportKey.kSignalingConnectSuccess;
                    String message =  null;
                    try {
                        // Builds a new object from the text of logDataInfo, so the puts below go
                        // only into this copy.
                        JSONObject obj = new JSONObject(logReport.logDataInfo.toString());
                        obj.put(kStreamId, stream.streamId);
                        // uf for local streams or tf for remote ones carries the byte delta, which
                        // is index 0 of the bitrate list.
                        if (stream.isLocal) {
                            obj.put(kUF, bitrates.get(0));
                            if(mAllSSRC.containsKey(kGoogFrameHeightSent)) {
                                obj.put(kHeight, mAllSSRC.get(kGoogFrameHeightSent));
                            }
                            if(mAllSSRC.containsKey(kGoogFrameWidthSent)) {
                                obj.put(kWidth, mAllSSRC.get(kGoogFrameWidthSent));
                            }
                            reportKey = LogReport.PelvadorLogReportKey.kPublishInfo;
                            monitorReportKey = LogReport.PelvadorLogReportKey.kMinitorPublishInfo;
                        } else {
                            obj.put(kTF, bitrates.get(0));
                            if (mAllSSRC.containsKey(kGoogFrameHeightReceived)) {
                                obj.put(kHeight, mAllSSRC.get(kGoogFrameHeightReceived));
                            }
                            if (mAllSSRC.containsKey(kGoogFrameWidthReceived)) {
                                obj.put(kWidth, mAllSSRC.get(kGoogFrameWidthReceived));
                            }
                            reportKey = LogReport.PelvadorLogReportKey.kSubscribeInfo;
                            monitorReportKey = LogReport.PelvadorLogReportKey.kMinitorSubscribeInfo;
                        }
                        // biz_des02 is 1 for periodic timer reports and 2 for the stop and error
                        // reports.
                        if (type == PelvadorStreamStatusTypeStart) {
                            obj.put(kBizDes02, 1);
                        } else {
                            obj.put(kBizDes02, 2);
                        }
                        obj.put(kOS, stream.isOverseas);
                        // bitrate is in kbps and tt is the elapsed milliseconds since the previous
                        // sample.
                        obj.put(kBitRate, bitrates.get(1));
                        obj.put(kTT, bitrates.get(2));
                        // Error codes with a value of 0 or less are left out of the payload.
                        if (errorCode.getValue() > 0) {
                            obj.put(kErrorCode, errorCode.getValue());
                        }
                        message = obj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String reportUrl = null;
                    try {
                        // The same Base64 JSON token (no line wrap) goes to reportUrl under the
                        // info key and to reportMonitorUrl under the monitor key; each request is
                        // fired without waiting for a reply.
                        reportUrl = logReport.reportUrl+ "?k=" + reportKey.getValue() + "&s=" + logReport.sessionId + "&id=" + logReport.getLogId() + "&bu=" + logReport.bu + "&token=" + new String(Base64.encode(message.getBytes(), Base64.NO_WRAP), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    LogManager.d("report url:"+reportUrl+"token:"+message);
                    HttpRequest.httpGetAsyncRequest(reportUrl);

                    try {
                        reportUrl = logReport.reportMonitorUrl+ "?k=" + monitorReportKey.getValue() + "&s=" + logReport.sessionId + "&id=" + logReport.getLogId() + "&bu=" + logReport.bu + "&token=" + new String(Base64.encode(message.getBytes(), Base64.NO_WRAP), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    HttpRequest.httpGetAsyncRequest(reportUrl);
                    // Wakes the caller of gatherTrackStats waiting below; if this runs before that
                    // wait starts, the caller waits the full second instead.
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        });
        synchronized (lock) {
            try {
                // Returns on notify or after 1000 ms, whichever comes first; a timeout or
                // interrupt does not stop a later callback from still sending the report.
                lock.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns [byte delta, bitrate in kbps, elapsed ms] against the stored baseline, or null if
     * streamStart has never stored one. Example: baseline 1,000,000 bytes, now 1,375,000 bytes 30
     * s later, gives a delta of 375,000, and 8*375,000/30 = 100,000 bps, so the result is 100 kbps
     * and 30,000 ms.
     */
    private ArrayList<Long> calculateBitrateForStatsReport(long bytes) {
        if (mStatsBySSRC.containsKey(kRTCStatsBytesKey)) {
            Map<String,String> stats = mStatsBySSRC.get(kRTCStatsBytesKey);
            long deltaBytes;

            long oldBytes = Long.valueOf(stats.get(kRTCStatsBytes));
            long oldDate = Long.valueOf(stats.get(kRTCStatsLastDate));
            // A total below the baseline, e.g. after a counter reset, counts as no new bytes
            // rather than a negative delta.
            if (bytes > oldBytes) {
                deltaBytes = (bytes - oldBytes);
            } else {
                deltaBytes = 0;
            }

            long nowDate = System.currentTimeMillis();
            double delta_date_s = (nowDate - oldDate) / 1000.0;
            // Math.abs keeps the rate non-negative if the clock stepped backwards; the cast drops
            // the fraction.
            long newBitrate = (long) ((8 * deltaBytes) / Math.abs(delta_date_s));
            ArrayList<Long> arrayList = new ArrayList<>();
            arrayList.add(deltaBytes);
            // Integer division truncates, so 99,999 bps reports as 99 kbps.
            arrayList.add(newBitrate / 1000);
            arrayList.add((long) (delta_date_s * 1000.0));
            return arrayList;
        }
        return null;
    }
}
