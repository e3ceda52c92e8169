/*
 * Part of the server replacement (see ApiServer): what it keeps, in memory, seeded from data.json.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    final List<JSONObject> users = new ArrayList<>();
    final List<JSONObject> webinars = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    /**
     * Uploaded images by name, served under /upload/.
     */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextWebinarId = 700001;
    /**
     * The last code sent to each phone.
     */
    final Map<String, String> smsCodes = new HashMap<>();
    /**
     * Logged-in users by their token.
     */
    final Map<String, JSONObject> sessions = new HashMap<>();
    /**
     * Who is in a room, by the access token getLiveInfo gave them: their channel_id,
     * third_party_user_id, nick_name, avatar, role_name and is_gag.
     */
    final Map<String, JSONObject> accessTokens = new HashMap<>();
    /**
     * Guests who joined a webinar, by their live token: webinar_id, visitor_id, nick_name.
     */
    final Map<String, JSONObject> guests = new HashMap<>();
    private int nextUserId = 10001;

    static Store load(Path data) throws IOException {
        Store store = new Store();
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            store.addUser(users.getJSONObject(i));
        }
        JSONArray webinars = seed.getJSONArray("webinars");
        for (int i = 0; i < webinars.size(); i++) {
            store.addWebinar(webinars.getJSONObject(i));
        }
        return store;
    }

    synchronized JSONObject addUser(JSONObject user) {
        if (!user.containsKey("user_id")) {
            user.put("user_id", String.valueOf(nextUserId));
        }
        nextUserId = Math.max(nextUserId, Integer.parseInt(user.getString("user_id")) + 1);
        users.add(user);
        return user;
    }

    synchronized JSONObject addWebinar(JSONObject webinar) {
        if (!webinar.containsKey("webinar_id")) {
            webinar.put("webinar_id", String.valueOf(nextWebinarId));
        }
        nextWebinarId = Math.max(nextWebinarId, Integer.parseInt(webinar.getString("webinar_id")) + 1);
        webinars.add(webinar);
        return webinar;
    }

    synchronized JSONObject findUser(String key, String value) {
        for (JSONObject user : users) {
            if (value.equals(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    /**
     * A webinar of the logged-in host, or a refusal.
     */
    synchronized JSONObject ownWebinar(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject user = user(request);
        JSONObject webinar = webinar(request.get("webinar_id"));
        if (webinar == null || !webinar.getString("user_id").equals(user.getString("user_id"))) {
            throw new ApiServer.Refused(404, "活动不存在");
        }
        return webinar;
    }

    synchronized JSONObject webinar(String id) {
        for (JSONObject webinar : webinars) {
            if (webinar.getString("webinar_id").equals(id)) {
                return webinar;
            }
        }
        return null;
    }

    /**
     * The user of a token, or a refusal.
     */
    synchronized JSONObject user(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject user = sessions.get(request.get("token"));
        if (user == null) {
            throw new ApiServer.Refused(401, "请先登录");
        }
        return user;
    }
}
