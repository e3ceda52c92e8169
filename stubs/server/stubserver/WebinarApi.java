/*
 * Part of the server replacement (see ApiServer): a host's webinars.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class WebinarApi {
    static final int PAGE_SIZE = 10;
    private final Store store;

    WebinarApi(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Api> routes) {
        routes.put("/vhss/webinar/list", this::list);
        routes.put("/vhss/webinar/privilege-info", this::privilegeInfo);
        routes.put("/vhss/webinar/privilege-open", this::privilegeOpen);
        routes.put("/app/api/v1/webinar/privilege", this::role);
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
