/*
 * Static helpers over one SharedPreferences file. The logged-in user is stored as a fastjson
 * string under "UserResponse". The guest join codes, visitor id, live token and guest code each
 * have their own key. Every getter reads the preferences on each call, and getUserResponse parses
 * the JSON every time; a missing key reads as "". The user-based getters take
 * MyApplication.getContext(), so the Application must have run onCreate first. Writes use apply(),
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.pelvador.vhlive.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pelvador.vhlive.data.UserResponse;

/**
 * The logged-in user and the last guest join, kept in the SharedPreferences file "user".
 */
public class UserManger {
    private static final String SP_NAME = "user";
    private static final String KEY_USER = "UserResponse";

    private static SharedPreferences sp(Context context) {
        // Going through the application context means any Context the caller passes opens the same
        // file.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void saveToLocal(UserResponse userResponse, Context context) {
        // A null user stores "", which getUserResponse reads back as null, the same result as
        // clearUser.
        put(context, KEY_USER, userResponse == null ? "" : JSON.toJSONString(userResponse));
    }

    public static UserResponse getUserResponse() {
        String data = get(MyApplication.getContext(), KEY_USER);
        // An empty or missing value gives null rather than a parse attempt.
        return TextUtils.isEmpty(data) ? null : JSON.parseObject(data, UserResponse.class);
    }

    /**
     * Forgets the logged-in user.
     */
    public static void clearUser(Context context) {
        sp(context).edit().remove(KEY_USER).apply();
    }

    public static String getUserResponseId() {
        UserResponse user = getUserResponse();
        // These getters return "" when no user is stored. They can still return null when a stored
        // user lacks that field.
        return user == null ? "" : user.getUser_id();
    }

    public static String getUserResponseName() {
        UserResponse user = getUserResponse();
        return user == null ? "" : user.getNick_name();
    }

    public static String getUserResponsePic() {
        UserResponse user = getUserResponse();
        return user == null ? "" : user.getAvatar();
    }

    public static String getUserToken() {
        UserResponse user = getUserResponse();
        // AppConstants.getRequestBody leaves out the token field when this value is empty.
        return user == null ? "" : user.getToken();
    }

    /**
     * The server's is_jump_hd: "1" sends the host to the new create screen.
     */
    public static boolean JumpNew() {
        UserResponse user = getUserResponse();
        // Any value other than "1", including a missing one, gives false.
        return user != null && "1".equals(user.getIs_jump_hd());
    }

    /**
     * Role "1" is the host; guests are "4".
     */
    public static boolean isHost(String roleName) {
        return "1".equals(roleName);
    }

    /**
     * Image addresses may come without a scheme ("//host/x.png").
     */
    public static String judgePic(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    public static void saveToCode(String id, String password, String name, Context context) {
        // All three values are written in a single editor apply, under the keys code1, code2 and
        // codeName.
        sp(context).edit().putString("code1", id).putString("code2", password)
                .putString("codeName", name).apply();
    }

    public static String getCode1(Context context) {
        return get(context, "code1");
    }

    public static String getCode2(Context context) {
        return get(context, "code2");
    }

    public static String getCodeName(Context context) {
        return get(context, "codeName");
    }

    public static String getVisitorId(Context context) {
        return get(context, "visitorId");
    }

    public static void setVisitorId(String visitorId, Context context) {
        put(context, "visitorId", visitorId);
    }

    public static String getLiveToken(Context context) {
        return get(context, "liveToken");
    }

    public static void setLiveToken(String liveToken, Context context) {
        put(context, "liveToken", liveToken);
    }

    public static String getGuestCode(Context context) {
        return get(context, "guestCode");
    }

    public static void setGuestCode(String guestCode, Context context) {
        put(context, "guestCode", guestCode);
    }
}
