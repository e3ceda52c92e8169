/*
 * Reports SDK events to a logging server as HTTP GET requests and tracks per-stream reporters. A
 * process-wide singleton holds the session id, a shared JSON block of device and SDK fields, and
 * the report URLs. setLogDataInfo must run with a host field before anything is sent, because
 * reports are dropped while reportUrl is null. Each report copies the shared block, adds per-call
 * fields, encodes the result into a token and queues it on the HttpRequest background thread. The
 * stream methods add, stop and remove StreamLogReport entries in a map guarded by the instance
 * lock.
 */
package com.pelvador.vhallrtc.logreport;

import android.util.Base64;

import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.client.VHTool;
import com.pelvador.vhallrtc.common.HttpRequest;
import com.pelvador.vhallrtc.common.LogManager;
import com.pelvador.vhallrtc.common.Tool;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReport {
    public enum PelvadorLogReportErrorCode {
        kNoneError(-1),
        kSubscribeError(4001),
        kSubscribeSuccess(2002),
        kPublishError(4002),//上麦失败
        kPublishSuccess(2003),//上麦成功
        ;

        private int _value;

        private PelvadorLogReportErrorCode(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }
    /**
     * Event keys; getValue gives the number sent as the k query parameter.
     */
    public enum PelvadorLogReportKey {
        kSignalingConnectSuccess(182001),
        kSignalingDisconnect(182002),
        kCallPublishMethod(182005),//调用上麦接口需要上报
        kSendPublishSignaling(182006),//发送publish信令需要上报
        kSendPublishSignalingSuccess(182007),//收到publish信令返回值需要上报
        kLocalStreamCreatePeerconnection(182008),
        kLocalStreamSendOffer(182009),
        kLocalStreamRecvAndHandleAnswer(182010),
        kLocalStreamSendCandidate(182011),
        kLocalStreamRecvReadySignaling(182012),//收到远端client ready信令需要上报
        kCallSubscribeMethod(182013),//调用订阅接口需要上报
        kSendSubscribeSignaling(182014),//发送subscribe信令需要上报
        kSendSubscribeSignalingSuccess(182015),//收到subscribe信令成功的回复需要上报
        kRemoteStreamCreatePeerconntion(182016),
        kRemoteStreamSendOffer(182017),
        kRemoteStreamRecvAndHandleAnswer(182018),
        kRemoteStreamSendCandidate(182019),
        kRemoteStreamRecvReadySignaling(182020),//收到远端client ready信令需要上报
        kNewStreamEnterRoom(182021),
        kSubscribeInfo(182003),
        kPublishInfo(182004),
        kCallUnpublishMethod(182022),//调用取消上麦接口需要上报
        kSendUnpublishSignaling(182023),//发送unpublish信令需要上报
        kSendUnpublishSignalingSuccess(182024),//收到发送unpublish信令成功的回复需要上报
        kCallUnsubscribeMethod(182025),//调用取消订阅接口需要上报
        kSendUnsubscribeSignaling(182026),//发送取消订阅信令需要上报
        kCallSignalingDisconnectionMethod(182027),//调用关闭信令连接接口需要上报
        kRemoteStreamLeaveRoom(182028),
        kSendUnsubscribeSignalingSuccess(182029),//收到取消订阅信令成功的回复需要上报
        kInitLocalStreamParam(182030),

        kMinitorPublishInfo(182100),
        kMinitorSubscribeInfo(182101),

        /**
         * All ten constants from here to kStopRoomBroadCastSuccess share 182201, so reports for
         * them carry the same k value and differ only in their token fields.
         */
        kConfigRoomBroadCast(182201),
        kConfigRoomBroadCastSuccess(182201),

        kMixLayoutModeBroadCast(182201),
        kMixLayoutModeBroadCastSuccess(182201),

        kMixLayoutMainScreenBroadCast(182201),
        kMixLayoutMainScreenBroadCastSuccess(182201),

        kStartRoomBroadCast(182201),
        kStartRoomBroadCastSuccess(182201),

        kStopRoomBroadCast(182201),
        kStopRoomBroadCastSuccess(182201),

        kInitLocalStream(182501),
        kStartRender(182502),
        kStopRender(182503),
        kCallMuteAudioMethod(182504),
        kCallMuteVideoMethod(182505),
        kConfigVioceChange(182508),

        kReportVersionInfo(182601),

        kSignalingConnectFailure(184001),
        kCallPublishMethodFail(184002),//调用上麦接口需要上报
        kSendPublishSignalingFail(184003),//发送publish信令需要上报
        kLocalStreamPeerconnectionDisconnected(184004),
        kRemoteUserQuitRoom(184005),
        kCallSubscribeMethodFail(184006),//调用订阅接口需要上报
        kSendSubscribeSignalingFail(184007),//发送subscribe信令需要上报
        kRemoteStreamPeerconnectionDisconnected(184008),
        kCallUnpublishMethodFail(184009),//调用取消上麦接口需要上报
        kSendUnpublishSignalingFail(184010),//发送unpublish信令需要上报
        kCallUnsubscribeMethodFail(184011),//调用取消订阅接口需要上报
        kSendUnsubcribeSignalingFail(184012),//发送取消订阅信令需要上报
        kSignalingServerDisconnected(184013),

        kConfigRoomBroadCastFail(184201),
        kMixLayoutModeBroadCastFail(184202),
        kMixLayoutMainScreenBroadCastFail(184203),
        kStartRoomBroadCastFail(184204),
        kStopRoomBroadCastFail(184205),
        ;
        private int _value;

        private PelvadorLogReportKey(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Field names in the shared JSON block; setLogDataInfo reads and removes kHost, reads kBU, and
     * writes the others.
     */
    public static final String kVer                            = "ver";
    public static final String kDT                             = "dt";
    public static final String kOSV                            = "osv";
    public static final String kPublishTime                    = "release_date";
    public static final String kHost                           = "host";
    public static final String kSession                        = "s";
    public static final String kBU                             = "bu";

    private static LogReport mInstance;
    /**
     * Holds the last id handed out; the first report gets 1.
     */
    private long mLogId =  0;
    private LogReport(){}
    /**
     * Per-stream reporters keyed by the stream id as a string; the stream methods access it under
     * this object's lock.
     */
    public  HashMap<String, StreamLogReport> mStreamLogReportDic = new HashMap();
    /**
     * Set from the host field; it is null until then, which disables reporting.
     */
    public  String reportUrl;
    /**
     * Built from reportUrl's scheme, host and port with path /monitor; it receives every key
     * except the two signalling connection keys.
     */
    public  String reportMonitorUrl;
    public  String sessionId;
    /**
     * Value of the bu field, sent as the bu query parameter; 0 if never set.
     */
    public  int bu = 0;
    public  JSONObject logDataInfo = new JSONObject();
    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string for null or empty input or a missing MD5 provider.
     */
    public static String md5(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(str.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] digestBytes = digest.digest();
            String md5 = "";
            for (byte b : digestBytes) {
                // Masking with 0xFF makes the byte unsigned, and a single-digit result is padded,
                // so byte 0x0A becomes 0a and a digest always gives 32 characters.
                String subStr = Integer.toHexString(0xFF&b);
                if(subStr.length() == 1){
                    subStr = "0" + subStr;
                }
                md5 += subStr;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    static public LogReport instance() {
        // The class-level lock makes the lazy creation happen once, even under concurrent first
        // calls.
        synchronized (LogReport.class){
            if(mInstance == null){
                mInstance = new LogReport();
                String uuid = UUID.randomUUID().toString();
                // The session id is an MD5 of a random UUID plus the current time. It stays fixed
                // for the life of the process and is sent with every report.
                mInstance.sessionId = md5(uuid + System.currentTimeMillis());
            }
            return mInstance;
        }
    }

    /**
     * Synchronized, so concurrent reports get distinct ids.
     */
    synchronized long getLogId(){
        ++mLogId;
        return mLogId;
    }

    public boolean setLogDataInfo(JSONObject info){
        if(info == null){
            return false;
        }
        // Keeps the caller's object itself, so the removals and puts below also change the JSON
        // the caller passed in.
        logDataInfo = info;

        try {
            if(logDataInfo.has(kHost)) {
                reportUrl = logDataInfo.getString(kHost);
                try {
                    URL url = new URL(reportUrl);
                    if (url.getPort() > 0) {
                        reportMonitorUrl = url.getProtocol() + "://" + url.getHost() +":"+url.getPort() + "/monitor";
                    } else {
                        reportMonitorUrl = url.getProtocol() + "://" + url.getHost() + "/monitor";
                    }
                } catch (MalformedURLException e) {
                    // A malformed host still sets reportUrl but leaves reportMonitorUrl at its
                    // earlier value, which is null on first use.
                    e.printStackTrace();
                }
                LogManager.i("reportMonitorUrl:"+reportMonitorUrl);
                // Host is removed so it is not repeated inside every report token.
                logDataInfo.remove(kHost);
            }else{
                LogManager.e("data info is not contain host.");
            }

            if(logDataInfo.has(kBU)) {
                bu = logDataInfo.optInt(kBU);
            }else{
                LogManager.w("bu field is empty.");
            }

            String osv = VHTool.getSystemVersion();// 系统版本 如：Android 6.0.1
            if(osv != null) {
                logDataInfo.put(kOSV, "android " + osv);
            }
            String dt = VHTool.getSystemModel();  // 手机型号  如：Xiaomi Redmi Note 3
            if(dt != null) {
                logDataInfo.put(kDT, dt);
            }


            logDataInfo.put(kVer, Tool.getSDKVersion());
            logDataInfo.put(kPublishTime, Tool.getPublishTime());
            logDataInfo.put(kSession, sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
            LogManager.e("JSONException catch.");
        }

        // Returns false only for null input; a JSON error partway through still returns true, with
        // the fields set so far.
        return true;
    }

    public void reportLogWithKey(PelvadorLogReportKey logkey){
        reportLogWithKeyAndStreamId(logkey, null, null);
    }

    public void reportLogWithKeyAndStreamId(PelvadorLogReportKey logkey, String info){
        reportLogWithKeyAndStreamId(logkey, info, null);
    }

    public void reportLogWithKeyAndStreamId(PelvadorLogReportKey logkey, String info, String msg){
        reportLogWithKeyAndStreamId(logkey, info, msg, null);
    }

    /**
     * The three shorter overloads delegate here, passing null for the omitted parts.
     */
    public void reportLogWithKeyAndStreamId(PelvadorLogReportKey logkey, String info, String msg, JSONObject attr){
        if(logDataInfo == null || reportUrl == null){
            return;
        }


        JSONObject tokenJson = null;
        try {
            // Round-trips through a string to get a separate copy, so per-report fields never
            // enter the shared block.
            tokenJson = new JSONObject(logDataInfo.toString());
            if(info != null) {
                tokenJson.put("p", info);
            }
            if(msg != null) {
                tokenJson.put("_msg", msg);
            }


            if(attr != null) {
                Iterator<?> keys = attr.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Attribute keys are written last and overwrite any shared, p or _msg field
                    // with the same name.
                    tokenJson.put(key, attr.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String token = tokenJson.toString();

        String httpUrl = null;
        try {
            // Only the two signalling connection keys go to the host URL. Every other key goes to
            // the /monitor URL.
            // The token is URL-encoded, so Base64 '+', '/' and '=' reach the server as they are.
            String encodedToken = URLEncoder.encode(new String(Base64.encode(token.getBytes(), Base64.NO_WRAP), "UTF-8"), "UTF-8");
            if(logkey == PelvadorLogReportKey.kSignalingConnectSuccess ||
                    logkey == PelvadorLogReportKey.kSignalingDisconnect){
                // Each built URL takes the next id from getLogId.
                httpUrl = reportUrl + "?" + "k="+logkey.getValue()+"&s="+sessionId + "&id="+getLogId()+"&bu="+bu+"&token=" + encodedToken;
            }else{
                httpUrl = reportMonitorUrl + "?" + "k="+logkey.getValue()+"&s="+sessionId + "&id="+getLogId()+"&bu="+bu+"&token=" + encodedToken;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Logs the token before encoding, then queues the GET on HttpRequest's single worker
        // thread, so this method returns before the request is sent.
        LogManager.d("report url:"+httpUrl +"token:"+token);
        HttpRequest.httpGetAsyncRequest(httpUrl);
    }

    public void streamStart(Stream s){
        if(s == null){
            return;
        }

        StreamLogReport streamLogReport = null;
        synchronized (this) {
            // An existing reporter for this stream id is reused; otherwise a new one is stored.
            if (mStreamLogReportDic.containsKey(s.streamId)) {
                streamLogReport = (StreamLogReport) mStreamLogReportDic.get("" + s.streamId);
            } else {
                streamLogReport = new StreamLogReport();
                mStreamLogReportDic.put("" + s.streamId, streamLogReport);
            }
        }

        // The reporter is updated outside the lock, after its map entry exists.
        streamLogReport.stream = s;
        streamLogReport.streamStart(s.streamId);
    }

    public void streamStop(String streamId){
        if(streamId == null){
            return;
        }
        synchronized (this) {
            // The reporter is stopped before its entry is removed; unknown ids are ignored.
            if (mStreamLogReportDic.containsKey("" + streamId)) {
                ((StreamLogReport) mStreamLogReportDic.get("" + streamId)).streamStop();
                mStreamLogReportDic.remove("" + streamId);
            }
        }
    }

    public void streamError(String streamId) {
        if(streamId == null){
            return;
        }
        synchronized (this) {
            // Works like streamStop but calls streamError on the reporter before removing it.
            if (mStreamLogReportDic.containsKey("" + streamId)) {
                ((StreamLogReport) mStreamLogReportDic.get("" + streamId)).streamError();
                mStreamLogReportDic.remove("" + streamId);
            }
        }
    }

    public void streamAllStop(){
        synchronized (this) {
            // Stops every tracked reporter and then empties the map, all under the lock, so no
            // stream can be added between the two steps.
            for (String key : mStreamLogReportDic.keySet()) {
                StreamLogReport streamLogReport = (StreamLogReport) mStreamLogReportDic.get(key);
                if (streamLogReport != null) {
                    streamLogReport.streamStop();
                }
            }
            mStreamLogReportDic.clear();
        }
    }
}
