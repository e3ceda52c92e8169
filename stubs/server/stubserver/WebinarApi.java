/*
 * Part of the server replacement (see ApiServer): a host's webinars.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.List;
import java.util.Map;

class WebinarApi {
    static final int PAGE_SIZE = 10;
    private final Store store;
    private final ImServer im;

    WebinarApi(Store store, ImServer im) {
        this.store = store;
        this.im = im;
    }

    void register(Map<String, ApiServer.Api> routes) {
        routes.put("/vhss/webinar/list", this::list);
        routes.put("/vhss/webinar/privilege-info", this::privilegeInfo);
        routes.put("/vhss/webinar/privilege-open", this::privilegeOpen);
        routes.put("/app/api/v1/webinar/privilege", this::role);
        routes.put("/vhss/webinar/base-info", this::baseInfo);
        routes.put("/vhss/webinar/create", request -> save(request, null).getString("webinar_id"));
        routes.put("/vhss/webinar/update", request -> save(request, store.ownWebinar(request)).getString("webinar_id"));
        routes.put("/vhss/upload", this::upload);
        routes.put("/vhss/webinar/live-info", this::liveInfo);
        routes.put("/app/api/v1/webinar/guest/join", this::oldGuestJoin);
        routes.put("/vhss/webinar/live-start", this::liveStart);
        routes.put("/app/api/v1/webinar/create", request -> broadcastInfo(request, saveOld(request, null)));
        routes.put("/app/api/v1/webinar/update", request -> broadcastInfo(request, saveOld(request, store.ownWebinar(request))));
        routes.put("/app/api/v1/webinar/detail", request -> broadcastInfo(request, store.ownWebinar(request)));
    }

    /**
     * A page of the logged-in host's webinars in the asked states, newest first.
     */
    private Object list(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject user = store.user(request);
        int page;
        try {
            page = Math.max(1, Integer.parseInt(request.get("page")));
        } catch (NumberFormatException e) {
            throw new ApiServer.Refused(400, "页码错误");
        }
        List<String> states = Arrays.asList(request.get("states").split(","));
        JSONArray mine = new JSONArray();
        synchronized (store) {
            for (int i = store.webinars.size() - 1; i >= 0; i--) {
                JSONObject webinar = store.webinars.get(i);
                if (webinar.getString("user_id").equals(user.getString("user_id"))
                        && (request.get("states").isEmpty() || states.contains(webinar.getString("webinar_state")))) {
                    mine.add(row(request, webinar));
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("total", mine.size());
        int from = Math.min(mine.size(), (page - 1) * PAGE_SIZE);
        data.put("list", mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE)));
        return data;
    }

    private Object privilegeInfo(ApiServer.Request request) throws ApiServer.Refused {
        return privilege(request, store.ownWebinar(request));
    }

    private Object privilegeOpen(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = store.ownWebinar(request);
        String open = request.get("is_privilege");
        if (!open.equals("0") && !open.equals("1")) {
            throw new ApiServer.Refused(400, "参数错误");
        }
        synchronized (store) {
            webinar.put("is_privilege", Integer.parseInt(open));
        }
        return privilege(request, webinar);
    }

    /**
     * The role invites of a webinar: guests only in an interactive one, an assistant in every one.
     */
    private JSONObject privilege(ApiServer.Request request, JSONObject webinar) {
        JSONObject host = store.findUser("user_id", webinar.getString("user_id"));
        String id = webinar.getString("webinar_id");
        JSONObject data = new JSONObject(true);
        data.put("is_privilege", webinar.getIntValue("is_privilege"));
        data.put("webinar_id", id);
        data.put("subject", webinar.getString("subject"));
        data.put("nick_name", host.getString("nick_name"));
        data.put("start_time", webinar.getString("start_time"));
        data.put("guest_password", webinar.getString("guest_password"));
        data.put("assistant_password", webinar.getString("assistant_password"));
        data.put("guest_join_link", joinLink(request, id, "guest"));
        data.put("join_link", joinLink(request, id, "assistant"));
        JSONObject permission = new JSONObject(true);
        if ("3".equals(webinar.getString("webinar_type"))) {
            permission.put("guest", new JSONObject().fluentPut("speak", 1).fluentPut("chat", 1));
        }
        permission.put("assistant", new JSONObject().fluentPut("chat_manage", 1).fluentPut("chat", 1));
        data.put("permission_data", permission);
        return data;
    }

    private static String joinLink(ApiServer.Request request, String id, String role) {
        return request.origin + "/join/" + id + "?role=" + role;
    }

    /**
     * The old API's role invites.
     */
    private Object role(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject info = privilege(request, store.ownWebinar(request));
        JSONObject data = new JSONObject(true);
        data.put("is_privilege", info.getIntValue("is_privilege"));
        for (String role : new String[]{"guest", "assistant"}) {
            if (info.getJSONObject("permission_data").containsKey(role)) {
                JSONObject card = new JSONObject(true);
                for (String key : new String[]{"nick_name", "subject", "webinar_id", "start_time"}) {
                    card.put(key, info.get(key));
                }
                card.put(role + "_password", info.get(role + "_password"));
                card.put("join_link", info.get(role.equals("guest") ? "guest_join_link" : "join_link"));
                data.put(role, card);
            }
        }
        return data;
    }

    private static final Pattern TIME = Pattern.compile("^\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?$");
    private static final Pattern DATA_URI = Pattern.compile("^data:image/[a-z]+;base64,(.+)$", Pattern.DOTALL);
    private final SecureRandom random = new SecureRandom();

    /**
     * A webinar's settings: to its host, or to anyone when flag is "1" (what a guest sees before
     * joining: no fee or password).
     */
    private Object baseInfo(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = "1".equals(request.get("flag")) ? store.webinar(request.get("webinar_id")) : store.ownWebinar(request);
        if (webinar == null) {
            throw new ApiServer.Refused(404, "活动不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("id", webinar.getString("webinar_id"));
        data.put("img_url", UserApi.absolute(request, webinar.getString("img_url")));
        for (String key : new String[]{"subject", "start_time", "introduction", "verify", "webinar_type",
                "hide_watch", "auto_record", "webinar_show_type"}) {
            data.put(key, webinar.get(key));
        }
        if (!"1".equals(request.get("flag"))) {
            data.put("fee", webinar.getString("fee"));
            data.put("password", webinar.getString("password"));
        }
        return data;
    }

    /**
     * Creates (webinar null) or updates a webinar of the logged-in host from the form's fields;
     * a field that is not sent keeps its value.
     */
    private JSONObject save(ApiServer.Request request, JSONObject webinar) throws ApiServer.Refused {
        JSONObject user = store.user(request);
        JSONObject values = webinar == null ? newWebinar(user, "3") : (JSONObject) webinar.clone();
        for (String key : new String[]{"subject", "start_time", "introduction", "verify", "fee", "password",
                "webinar_type", "img_url"}) {
            if (request.form.containsKey(key)) {
                values.put(key, request.get(key).trim());
            }
        }
        for (String key : new String[]{"hide_watch", "auto_record", "webinar_show_type"}) {
            if (request.form.containsKey(key)) {
                values.put(key, request.get(key).equals("1") ? 1 : 0);
            }
        }
        return store(webinar, check(values));
    }

    /**
     * The old API's create and update, with its own field names.
     */
    private JSONObject saveOld(ApiServer.Request request, JSONObject webinar) throws ApiServer.Refused {
        JSONObject user = store.user(request);
        JSONObject values = webinar == null ? newWebinar(user, "2") : (JSONObject) webinar.clone();
        String[][] keys = {{"webinar_title", "subject"}, {"webinar_start_time", "start_time"},
                {"webinar_introduction", "introduction"}, {"webinar_verify", "verify"}, {"webinar_fee", "fee"},
                {"webinar_password", "password"}, {"webinar_layout", "webinar_type"}, {"webinar_img", "img_url"}};
        for (String[] key : keys) {
            if (request.form.containsKey(key[0])) {
                values.put(key[1], request.get(key[0]).trim());
            }
        }
        if (request.form.containsKey("webinar_show_type")) {
            values.put("webinar_show_type", request.get("webinar_show_type").equals("1") ? 1 : 0);
        }
        if (request.form.containsKey("is_auto_record")) {
            values.put("auto_record", request.get("is_auto_record").equals("1") ? 1 : 0);
        }
        if (request.form.containsKey("is_show_online_count")) {
            values.put("hide_watch", request.get("is_show_online_count").equals("1") ? 0 : 1);
        }
        return store(webinar, check(values));
    }

    private JSONObject newWebinar(JSONObject user, String version) {
        JSONObject webinar = new JSONObject(true);
        webinar.put("user_id", user.getString("user_id"));
        webinar.put("img_url", "");
        webinar.put("introduction", "");
        webinar.put("webinar_type", "2");
        webinar.put("webinar_state", 2);
        webinar.put("is_new_version", version);
        webinar.put("verify", "0");
        webinar.put("fee", "");
        webinar.put("password", "");
        webinar.put("hide_watch", 0);
        webinar.put("auto_record", 0);
        webinar.put("webinar_show_type", 0);
        webinar.put("guest_password", String.format("%06d", random.nextInt(1000000)));
        webinar.put("assistant_password", String.format("%06d", random.nextInt(1000000)));
        webinar.put("is_privilege", 0);
        return webinar;
    }

    /**
     * The rules a webinar's settings must keep.
     */
    private static JSONObject check(JSONObject webinar) throws ApiServer.Refused {
        if (webinar.getString("subject") == null || webinar.getString("subject").isEmpty()) {
            throw new ApiServer.Refused(400, "请设置直播标题");
        }
        if (webinar.getString("subject").length() > 100) {
            throw new ApiServer.Refused(400, "标题不能超过100个字");
        }
        if (webinar.getString("start_time") == null || !TIME.matcher(webinar.getString("start_time")).matches()) {
            throw new ApiServer.Refused(400, "请设置直播时间");
        }
        if (!Arrays.asList("1", "2", "3").contains(webinar.getString("webinar_type"))) {
            throw new ApiServer.Refused(400, "直播类型错误");
        }
        String verify = webinar.getString("verify");
        if ("3".equals(verify)) {
            try {
                if (new BigDecimal(webinar.getString("fee")).signum() <= 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException | NullPointerException e) {
                throw new ApiServer.Refused(400, "请输入正确的金额");
            }
        } else if ("1".equals(verify)) {
            if (webinar.getString("password") == null || webinar.getString("password").isEmpty()) {
                throw new ApiServer.Refused(400, "密码不能为空");
            }
        } else if (!"0".equals(verify)) {
            throw new ApiServer.Refused(400, "观看限制错误");
        }
        return webinar;
    }

    private JSONObject store(JSONObject webinar, JSONObject values) {
        synchronized (store) {
            if (webinar == null) {
                return store.addWebinar(values);
            }
            webinar.putAll(values);
            return webinar;
        }
    }

    /**
     * Keeps an image sent as a base64 data URI; its address on this server.
     */
    private Object upload(ApiServer.Request request) throws ApiServer.Refused {
        store.user(request);
        Matcher matcher = DATA_URI.matcher(request.get("file"));
        byte[] image;
        try {
            if (!matcher.matches()) {
                throw new IllegalArgumentException();
            }
            image = Base64.getMimeDecoder().decode(matcher.group(1));
        } catch (IllegalArgumentException e) {
            throw new ApiServer.Refused(400, "图片格式错误");
        }
        if (image.length == 0) {
            throw new ApiServer.Refused(400, "图片格式错误");
        }
        String name = UUID.randomUUID() + ".png";
        synchronized (store) {
            store.uploads.put(name, image);
        }
        return request.origin + "/upload/" + name;
    }

    /**
     * An old-version webinar as the old API gives it, with the room its host enters.
     */
    JSONObject broadcastInfo(ApiServer.Request request, JSONObject webinar) {
        JSONObject host = store.findUser("user_id", webinar.getString("user_id"));
        JSONObject data = new JSONObject(true);
        data.put("webinar_id", webinar.getString("webinar_id"));
        data.put("webinar_title", webinar.getString("subject"));
        data.put("webinar_introduction", webinar.getString("introduction"));
        data.put("webinar_start_time", webinar.getString("start_time"));
        data.put("webinar_img", UserApi.absolute(request, webinar.getString("img_url")));
        data.put("webinar_user_nick", host.getString("nick_name"));
        data.put("webinar_user_icon", UserApi.absolute(request, host.getString("avatar")));
        data.put("webinar_layout", webinar.getString("webinar_type"));
        data.put("webinar_show_type", webinar.getIntValue("webinar_show_type"));
        data.put("webinar_verify", webinar.getString("verify"));
        data.put("webinar_fee", webinar.getString("fee"));
        data.put("webinar_guest_password", webinar.getString("guest_password"));
        data.put("is_show_online_count", 1 - webinar.getIntValue("hide_watch"));
        data.put("is_auto_record", webinar.getIntValue("auto_record"));
        data.put("vss_id", "room_" + webinar.getString("webinar_id"));
        data.put("vss_token", request.get("token"));
        return data;
    }

    /**
     * A guest joins an old-version webinar with its guest password (or the guest token of an
     * earlier join): the room as the old API gives it, with the guest's visitor identity and the
     * token the room takes.
     */
    private Object oldGuestJoin(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = store.webinar(request.require("webinar_id", "请输入直播ID"));
        if (webinar == null) {
            throw new ApiServer.Refused(404, "活动不存在");
        }
        boolean known;
        synchronized (store) {
            known = store.sessions.containsKey(request.get("guest_token"));
        }
        if (!known && !request.get("password").equals(webinar.getString("guest_password"))) {
            throw new ApiServer.Refused(400, "口令错误");
        }
        JSONObject visitor = new JSONObject(true);
        visitor.put("user_id", "v" + UUID.randomUUID().toString().substring(0, 8));
        visitor.put("nick_name", request.require("name", "请输入昵称"));
        visitor.put("avatar", "");
        String token = UUID.randomUUID().toString();
        synchronized (store) {
            store.sessions.put(token, visitor);
        }
        request.form.put("token", token);
        JSONObject data = broadcastInfo(request, webinar);
        data.put("visit_people_id", visitor.getString("user_id"));
        data.put("visit_people_nick", visitor.getString("nick_name"));
        data.put("visit_people_icon", "");
        data.put("guest_token", token);
        return data;
    }

    /**
     * Where hosts push: the stream server on this server's host.
     */
    static String pushUrl(ApiServer.Request request) {
        return request.origin.replaceFirst("^https://", "rtmp://").replaceFirst(":\\d+$", "") + "/live";
    }

    static String channelId(JSONObject webinar) {
        return "ch_" + webinar.getString("webinar_id");
    }

    /**
     * What a room needs, for its host (the logged-in owner) or, with a live token, for a guest
     * who joined: the webinar, the interactive room, who joins (with an access token to the
     * room's channel) and where the host pushes.
     */
    private Object liveInfo(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar;
        JSONObject who = new JSONObject(true);
        synchronized (store) {
            JSONObject guest = store.guests.get(request.get("live_token"));
            if (guest != null && guest.getString("webinar_id").equals(request.get("webinar_id"))) {
                webinar = store.webinar(guest.getString("webinar_id"));
                who.put("third_party_user_id", guest.getString("visitor_id"));
                who.put("nick_name", guest.getString("nick_name"));
                who.put("avatar", "");
                who.put("role_name", "4");
            } else {
                webinar = store.ownWebinar(request);
                JSONObject host = store.user(request);
                who.put("third_party_user_id", host.getString("user_id"));
                who.put("nick_name", host.getString("nick_name"));
                who.put("avatar", UserApi.absolute(request, host.getString("avatar")));
                who.put("role_name", "1");
            }
            who.put("channel_id", channelId(webinar));
            who.put("webinar_id", webinar.getString("webinar_id"));
            who.put("is_gag", 0);
            String accessToken = UUID.randomUUID().toString();
            store.accessTokens.put(accessToken, who);

            JSONObject host = store.findUser("user_id", webinar.getString("user_id"));
            JSONObject data = new JSONObject(true);
            data.put("webinar", new JSONObject(true)
                    .fluentPut("id", webinar.getString("webinar_id"))
                    .fluentPut("subject", webinar.getString("subject"))
                    .fluentPut("type", webinar.getString("webinar_type"))
                    .fluentPut("userinfo", new JSONObject(true)
                            .fluentPut("user_id", host.getString("user_id"))
                            .fluentPut("nickname", host.getString("nick_name"))
                            .fluentPut("avatar", UserApi.absolute(request, host.getString("avatar")))));
            data.put("interact", new JSONObject(true)
                    .fluentPut("room_id", "room_" + webinar.getString("webinar_id"))
                    .fluentPut("channel_id", channelId(webinar))
                    .fluentPut("inav_id", "inav_" + webinar.getString("webinar_id"))
                    .fluentPut("paas_access_token", accessToken));
            data.put("join_info", new JSONObject(true)
                    .fluentPut("third_party_user_id", who.getString("third_party_user_id"))
                    .fluentPut("nickname", who.getString("nick_name"))
                    .fluentPut("avatar", who.getString("avatar"))
                    .fluentPut("role_name", who.getString("role_name"))
                    .fluentPut("is_gag", 0));
            data.put("roomToolsStatusData", new JSONObject()
                    .fluentPut("doc_permission", webinar.getString("doc_permission")));
            data.put("push", new JSONObject(true)
                    .fluentPut("url", pushUrl(request))
                    .fluentPut("stream_name", webinar.getString("webinar_id")));
            return data;
        }
    }

    /**
     * The host's live begins: the webinar is live; an interactive room hears live_start.
     */
    private Object liveStart(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject webinar = store.ownWebinar(request);
        JSONObject host = store.user(request);
        synchronized (store) {
            webinar.put("webinar_state", 1);
        }
        if ("3".equals(webinar.getString("webinar_type"))) {
            im.publish(channelId(webinar), "service_room", new JSONObject().fluentPut("type", "live_start").toJSONString(),
                    new JSONObject(true).fluentPut("third_party_user_id", host.getString("user_id"))
                            .fluentPut("nick_name", host.getString("nick_name")).fluentPut("role_name", "1"));
        }
        return "";
    }

    private static JSONObject row(ApiServer.Request request, JSONObject webinar) {
        JSONObject row = new JSONObject(true);
        for (String key : new String[]{"webinar_id", "subject", "start_time", "webinar_type", "webinar_state",
                "is_new_version", "is_privilege"}) {
            row.put(key, webinar.get(key));
        }
        row.put("img_url", UserApi.absolute(request, webinar.getString("img_url")));
        row.put("share_link", request.origin + "/watch/" + webinar.getString("webinar_id"));
        return row;
    }
}
