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
