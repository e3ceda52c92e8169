package com.pelvador.framework;

/**
 * The framework SDK's shared state: the app id, the user who joins channels, and what init gave
 * (document and log servers, document settings).
 */
public class PelvadorSDK {
    private static final PelvadorSDK INSTANCE = new PelvadorSDK();
    public String mDocHost = "";
    public String mLogHost = "";
    public String mIMEI = "";
    public String documentExt = "";
    public int documentMaxSize;
    private String appId = "";
    private String mUserInfo = "{}";

    public interface InitCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    public static PelvadorSDK getInstance() {
        return INSTANCE;
    }

    public String getAPP_ID() {
        return appId;
    }

    public void setAPP_ID(String appId) {
        this.appId = appId;
    }

    /**
     * The user as JSON text.
     */
    public String getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(String userInfo) {
        mUserInfo = userInfo;
    }
}
