/*
 * Keeps one shared reporting context: static app settings, per-user session data, optional
 * business tags and an extra text. The context is serialised to a JSON string by toString.
 * getInstance lazily creates the single instance. initStaticData and initBaseData fill it, and
 * setJoinId, setBiz, setSaasHasBiz and setExtraData adjust single parts. Callers then read
 * toString whenever a report needs the current context, so later setter calls change every report
 * built after them.
 */
package com.pelvador.logmanager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上报实体类
 */
public class LogInfo {
    public final static int PLANTFORM_APP = 1;
    public final static int PLANTFORM_SDK = 5;
    public final static int UNIT_SAAS = 0;
    public final static int UNIT_PAAS = 1;
    private static LogInfo mLogInfo;
    public static final String DOC_K = "262001";
    public String guid;//打点唯一id
    public String vid;//视频id
    public String vfid;//文件id 文档文件id
    public String roomId;//房间号
    /**
     * Written into every report under "vtype"; it stays 2 unless a caller assigns the public
     * field.
     */
    public int vtype = 2;
    //<editor-fold desc="初始化静态成员">
    private String host;//打点服务域名
    private String app_id;
    private String imei;// 唯一标志
    /**
     * These defaults hold until initStaticData overwrites them with its bu and plantform
     * arguments.
     */
    private int unit = UNIT_PAAS;
    private int plantform = PLANTFORM_SDK;

    //</editor-fold>
    private String biz_role;
    private String biz_id;
    private String biz_des01;
    private String biz_des02;
    /**
     * hasBiz is set only by setBiz and saasHasBiz only by setSaasHasBiz; nothing in this class
     * resets hasBiz to false.
     */
    private boolean hasBiz = false;
    private boolean saasHasBiz = false;
    //<editor-fold desc="初始化用户数据">
    private String session_id;
    private String uid;
    private String ip;
    private String third_party_user_id;
    private String account_id;
    //</editor-fold>
    private String app_name;
    private String extra;

    //<editor-fold desc="公开获取属性" >
    public int getUnit() {
        return unit;
    }

    public int getPlantform() {
        return plantform;
    }

    /**
     * Shares biz_id with setBiz, so whichever call comes last decides the value emitted. Passing
     * false still replaces biz_id, which will then be written only if setBiz had earlier set
     * hasBiz.
     */
    public void setSaasHasBiz(boolean hasBiz, String biz_id) {
        this.saasHasBiz = hasBiz;
        this.biz_id = biz_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getUid() {
        return uid;
    }

    public String getIp() {
        return ip;
    }

    public String getThird_party_user_id() {
        return third_party_user_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getImei() {
        return imei;
    }

    public String getHost() {
        return host;
    }

    //</editor-fold>
    public static LogInfo getInstance() {
        if (mLogInfo == null) {
            mLogInfo = new LogInfo();
        }
        return mLogInfo;
    }

    private LogInfo(){

    }



    /**
     * Writes uid directly. A later initBaseData keeps this value when its JSON has no "uid" key.
     */
    public void setJoinId(String in) {
        this.uid = in;
    }

    public void setBiz(String role, String biz_id, String biz_des01, String biz_des02) {
        this.biz_role = role;
        this.biz_id = biz_id;
        this.biz_des01 = biz_des01;
        this.biz_des02 = biz_des02;
        this.hasBiz = true;
    }

    @Override
    public String toString() {
        // Keys are short codes (s, bu, aid, pf, ndi), so a reader of the output must map them back
        // by this list. Android's JSONObject.put with a null value removes the key, so fields
        // never set are simply left out.
        JSONObject json = new JSONObject();
        try {
            json.put("s", session_id);
            json.put("bu", unit);
            json.put("aid", roomId);
            json.put("pf", plantform);
            json.put("uid", uid);
            json.put("vid", vid);
            json.put("vfid", vfid);
            json.put("app_id", app_id);
            json.put("ndi", imei);
            json.put("ip", ip);
            json.put("guid", guid);
            json.put("account_id", account_id);
            json.put("app_name", app_name);
            json.put("vtype", vtype);
            json.put("host", host);
            if (hasBiz) {
                json.put("biz_role", biz_role);
                json.put("biz_id", biz_id);
                json.put("biz_des01", biz_des01);
                json.put("biz_des02", biz_des02);
            }
            // When both flags are true, "biz_id" is put twice with the same value, and the second
            // put just overwrites the first.
            if (saasHasBiz) {
                json.put("biz_id", biz_id);
            }
            if (!TextUtils.isEmpty(extra)) {
                json.put("report_extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException yields an empty string rather than partly built JSON.
            return "";
        }
        return json.toString();
    }

    /**
     * 初始化用户数据
     */
    public void initBaseData(JSONObject json) {
        // A null argument leaves all user fields untouched. For a non-null argument, optString
        // turns a missing key into "", so session_id, ip, third_party_user_id and account_id are
        // overwritten even when absent, while uid changes only if the key exists.
        if (json != null) {
            // Writes through getInstance rather than this; that is the same object whenever the
            // method is called on the shared instance.
            LogInfo.getInstance().session_id = json.optString("session_id");
            if (json.has("uid")) {
                LogInfo.getInstance().uid = json.optString("uid");
            }
            LogInfo.getInstance().ip = json.optString("ip");
            LogInfo.getInstance().third_party_user_id = json.optString("third_party_user_id");
            LogInfo.getInstance().account_id = json.optString("account_id");
        }
    }

    /**
     * 初始化静态数据
     */
    public void initStaticData(String appId, String imei, String host, int plantform, int bu) {
        // The bu argument is stored as the business unit reported under "bu".
        LogInfo.getInstance().unit = bu;
        LogInfo.getInstance().plantform = plantform;
        LogInfo.getInstance().host = host;
        LogInfo.getInstance().imei = imei;
        LogInfo.getInstance().app_id = appId;
    }

    public void setExtraData(String extra) {
        this.extra = extra;
    }
}
