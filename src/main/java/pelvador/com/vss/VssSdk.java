package pelvador.com.vss;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pelvador.framework.PelvadorSDK;

import pelvador.com.vss.data.UserInfoData;

/**
 * Entry of the room SDK: the application context, the app id and the user who enters rooms.
 */
public class VssSdk {
    /**
     * Created eagerly, once per process.
     */
    private static final VssSdk INSTANCE = new VssSdk();
    public static Context mContext;
    private String appId = "";

    public static VssSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        // The application context is kept, so the static field holds no Activity.
        mContext = context.getApplicationContext();
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The one who enters rooms; the IM channels are joined as them.
     */
    public void setUserInfo(UserInfoData userInfo) {
        // The user is handed over as JSON text; a null userInfo gives "null".
        PelvadorSDK.getInstance().setmUserInfo(JSON.toJSONString(userInfo));
    }
}
