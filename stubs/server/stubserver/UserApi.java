/*
 * Part of the server replacement (see ApiServer): accounts, SMS codes and login.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

class UserApi {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private final SecureRandom random = new SecureRandom();
    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Api> routes) {
        routes.put("/vhss/user/send-code", this::sendCode);
        routes.put("/vhss/user/login", this::login);
        routes.put("/vhss/user/feedback", this::feedback);
        routes.put("/app/api/v1/auth/account/login/out", this::logout);
    }

    private Object sendCode(ApiServer.Request request) throws ApiServer.Refused {
        String phone = request.require("phone", "请输入手机号");
        if (!PHONE.matcher(phone).matches()) {
            throw new ApiServer.Refused(400, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (store) {
            store.smsCodes.put(phone, code);
        }
        // Unlike the real send-code service, which delivers the code to the phone by SMS, this
        // stub sends no text message and only writes the code to the log.
        ApiServer.log("SMS code for " + phone + ": " + code);
        return "";
    }

    private Object login(ApiServer.Request request) throws ApiServer.Refused {
        String account = request.require("account", "请输入账号");
        String code = request.get("code").trim();
        JSONObject user;
        boolean isNew = false;
        synchronized (store) {
            if (!code.isEmpty()) {
                if (!code.equals(store.smsCodes.get(account))) {
                    throw new ApiServer.Refused(400, "验证码错误");
                }
                store.smsCodes.remove(account);
                user = store.findUser("phone", account);
                if (user == null) {
                    user = new JSONObject();
                    user.put("phone", account);
                    user.put("nick_name", account.substring(0, 3) + "****" + account.substring(7));
                    user.put("avatar", "");
                    user.put("is_jump_hd", "1");
                    store.addUser(user);
                    isNew = true;
                }
            } else {
                user = store.findUser("account", account);
                if (user == null) {
                    throw new ApiServer.Refused(400, "账号不存在");
                }
                if (!request.get("password").equals(user.getString("password"))) {
                    throw new ApiServer.Refused(400, "密码错误");
                }
            }
            String token = UUID.randomUUID().toString();
            store.sessions.put(token, user);
            JSONObject data = new JSONObject(true);
            data.put("user_id", user.getString("user_id"));
            data.put("nick_name", user.getString("nick_name"));
            data.put("avatar", absolute(request, user.getString("avatar")));
            data.put("phone", user.getString("phone"));
            data.put("o_token", token);
            data.put("is_jump_hd", user.getString("is_jump_hd"));
            data.put("is_new_regist", isNew ? "1" : "0");
            return data;
        }
    }

    private Object feedback(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject user = store.user(request);
        JSONObject feedback = new JSONObject(true);
        feedback.put("user_id", user.getString("user_id"));
        feedback.put("content", request.require("content", "请输入反馈信息"));
        feedback.put("time", System.currentTimeMillis());
        synchronized (store) {
            store.feedback.add(feedback);
        }
        ApiServer.log("feedback from " + user.getString("user_id") + ": " + feedback.getString("content"));
        return "";
    }

    private Object logout(ApiServer.Request request) throws ApiServer.Refused {
        store.user(request);
        synchronized (store) {
            store.sessions.remove(request.get("token"));
        }
        return "";
    }

    /**
     * A stored address that starts with "/" is on this server.
     */
    static String absolute(ApiServer.Request request, String url) {
        return url != null && url.startsWith("/") ? request.origin + url : url;
    }
}
