/*
 * Part of the server replacement (see ApiServer): the IM server. Clients get its addresses from
 * /im/init; on the message socket (/msg) they join and leave channels, and the members of a
 * channel hear who comes and goes (service_online, with the channel's online and unique counts);
 * on the chat socket (/ws/<channel>/...) they hear what is sent to those channels (/im/send, and
 * the room events of the other APIs).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.SSLContext;

class ImServer extends WebSocketServer {
    /**
     * A channel: its members (by message socket, with who they are) and its chat subscribers.
     */
    static class Channel {
        final Map<WebSocket, JSONObject> members = new HashMap<>();
        final Set<WebSocket> subscribers = new HashSet<>();
        final Set<String> everJoined = new HashSet<>();
        boolean allBanned;
    }

    private final Map<String, Channel> channels = new HashMap<>();
    private final Set<String> connectionTokens = new HashSet<>();
    private final Store store;

    ImServer(String host, int port, SSLContext ssl, Store store) {
        super(new InetSocketAddress(host, port));
        this.store = store;
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        setReuseAddr(true);
    }

    void register(Map<String, ApiServer.Api> routes) {
        routes.put("/im/init", this::init);
        routes.put("/im/send", this::send);
    }

    private synchronized Channel channel(String id) {
        Channel channel = channels.get(id);
        if (channel == null) {
            channel = new Channel();
            channels.put(id, channel);
        }
        return channel;
    }

    private Object init(ApiServer.Request request) throws ApiServer.Refused {
        request.require("channel_id", "频道不存在");
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            connectionTokens.add(token);
        }
        String host = request.origin.replaceFirst("^https://", "").replaceFirst(":\\d+$", "");
        String base = "wss://" + host + ":" + getPort();
        JSONObject data = new JSONObject(true);
        data.put("socket_server", base + "/msg");
        data.put("nginx_server", base);
        data.put("connection_token", token);
        data.put("document_server", "");
        data.put("log_server", "");
        return data;
    }

    /**
     * A chat message from the one the access token names, to its channel.
     */
    private Object send(ApiServer.Request request) throws ApiServer.Refused {
        JSONObject sender;
        synchronized (store) {
            sender = store.accessTokens.get(request.get("access_token"));
        }
        String channel = request.get("channel_id");
        if (sender == null || !sender.getString("channel_id").equals(channel)) {
            throw new ApiServer.Refused(401, "无权发送消息");
        }
        if (sender.getIntValue("is_gag") == 1) {
            throw new ApiServer.Refused(403, "您已被禁言");
        }
        String body = request.require("body", "请输入内容");
        String type = request.get("type").isEmpty() ? "text" : request.get("type");
        if ("service_custom".equals(type)) {
            publish(channel, "service_custom", body, sender);
        } else if ("text".equals(type)) {
            JSONObject data = new JSONObject(true);
            data.put("type", type);
            data.put("text_content", body);
            publish(channel, "service_im", data.toJSONString(), sender);
        } else if ("image".equals(type)) {
            JSONObject image = JSON.parseObject(body);
            JSONObject data = new JSONObject(true);
            data.put("type", type);
            data.put("text_content", image.getString("text"));
            data.put("image_urls", image.getJSONArray("image_urls"));
            publish(channel, "service_im", data.toJSONString(), sender);
        } else {
            // An event of the room, as the web console sends it: its fields in the body.
            JSONObject data;
            try {
                data = JSON.parseObject(body);
            } catch (RuntimeException e) {
                throw new ApiServer.Refused(400, "消息格式错误");
            }
            data.put("type", type);
            if ("disable_all".equals(type) || "permit_all".equals(type)) {
                synchronized (this) {
                    channel(channel).allBanned = "disable_all".equals(type);
                }
            }
            boolean chat = Arrays.asList("disable", "permit", "disable_all", "permit_all").contains(type);
            publish(channel, chat ? "service_im" : "service_room", data.toJSONString(), sender);
        }
        return "";
    }

    /**
     * Whether the channel's chat is closed to all (disable_all, until permit_all).
     */
    synchronized boolean allBanned(String channelId) {
        return channel(channelId).allBanned;
    }

    /**
     * Who is in a channel now, as they joined it.
     */
    synchronized List<JSONObject> members(String channelId) {
        return new ArrayList<>(channel(channelId).members.values());
    }

    private static JSONObject message(String channelId, Channel channel, String serviceType, String data, JSONObject sender) {
        JSONObject message = new JSONObject(true);
        message.put("channel", channelId);
        message.put("service_type", serviceType);
        message.put("sender_id", sender == null ? "" : sender.getString("third_party_user_id"));
        message.put("date_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        message.put("data", data);
        message.put("context", sender == null ? "{}" : sender.toJSONString());
        message.put("pv", channel.members.size());
        message.put("uv", channel.everJoined.size());
        return message;
    }

    /**
     * Sends a message to the chat subscribers of a channel; sender is who it comes from (its
     * third_party_user_id, nick name, avatar, role), or null for the server.
     */
    void publish(String channelId, String serviceType, String data, JSONObject sender) {
        List<WebSocket> to;
        String text;
        synchronized (this) {
            Channel channel = channel(channelId);
            text = message(channelId, channel, serviceType, data, sender).toJSONString();
            to = new ArrayList<>(channel.subscribers);
        }
        ApiServer.log("im " + channelId + " (" + to.size() + ") <- " + text);
        for (WebSocket socket : to) {
            send(socket, text);
        }
    }

    private static void send(WebSocket socket, String text) {
        if (socket.isOpen()) {
            try {
                socket.send(text);
            } catch (RuntimeException e) {
                ApiServer.log("im send failed: " + e);
            }
        }
    }

    /**
     * A room event about a member: its type, and who it concerns (their id and nick name).
     */
    static JSONObject event(String type, JSONObject concerned) {
        return new JSONObject(true).fluentPut("type", type)
                .fluentPut("target_id", concerned.getString("third_party_user_id"))
                .fluentPut("room_join_id", concerned.getString("third_party_user_id"))
                .fluentPut("nick_name", concerned.getString("nick_name"));
    }

    /**
     * Tells a channel's room of an event that sender caused about a member.
     */
    void roomEvent(String channelId, JSONObject sender, String type, JSONObject concerned) {
        publish(channelId, "service_room", event(type, concerned).toJSONString(), sender);
    }

    /**
     * The room event of a member's device: "1" audio, "2" video, switched on or off.
     */
    static String deviceEvent(String device, boolean on) throws ApiServer.Refused {
        if ("1".equals(device)) {
            return on ? "vrtc_mute_cancel" : "vrtc_mute";
        }
        if ("2".equals(device)) {
            return on ? "vrtc_frames_display" : "vrtc_frames_forbid";
        }
        throw new ApiServer.Refused(400, "设备类型错误");
    }

    private void online(String channelId, Channel channel, String type, JSONObject who) {
        String text = message(channelId, channel, "service_online",
                new JSONObject().fluentPut("type", type).toJSONString(), who).toJSONString();
        for (WebSocket socket : new ArrayList<>(channel.members.keySet())) {
            send(socket, text);
        }
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        synchronized (this) {
            if (path.startsWith("/msg")) {
                String token = path.replaceFirst("^.*[?&]token=([^&]*).*$", "$1");
                if (!connectionTokens.contains(token)) {
                    socket.close(4001, "bad token");
                }
            } else if (path.startsWith("/ws/")) {
                for (String id : path.substring(4).replaceFirst("\\?.*$", "").split("/")) {
                    if (!id.isEmpty()) {
                        channel(id).subscribers.add(socket);
                        ApiServer.log("im subscribe " + id + " " + channel(id).subscribers.size());
                    }
                }
            } else {
                socket.close(4004, "not found");
            }
        }
    }

    /**
     * The message socket's events: {"event": "join"|"leave", "data": {channel, third_party_user_id,
     * context}}.
     */
    @Override
    public synchronized void onMessage(WebSocket socket, String text) {
        JSONObject event;
        try {
            event = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return;
        }
        JSONObject data = event.getJSONObject("data");
        if (data == null || data.getString("channel") == null) {
            return;
        }
        String channelId = data.getString("channel");
        Channel channel = channel(channelId);
        JSONObject who = JSON.parseObject(data.getString("context") == null || data.getString("context").isEmpty()
                ? "{}" : data.getString("context"));
        who.put("third_party_user_id", data.getString("third_party_user_id"));
        if ("join".equals(event.getString("event"))) {
            channel.members.put(socket, who);
            channel.everJoined.add(String.valueOf(data.getString("third_party_user_id")));
            online(channelId, channel, "Join", who);
        } else if ("leave".equals(event.getString("event")) && channel.members.remove(socket) != null) {
            online(channelId, channel, "Leave", who);
        }
        ApiServer.log("im " + event.getString("event") + " " + channelId + " " + who.getString("third_party_user_id")
                + " online " + channel.members.size());
    }

    @Override
    public synchronized void onClose(WebSocket socket, int code, String reason, boolean remote) {
        for (Map.Entry<String, Channel> entry : channels.entrySet()) {
            Channel channel = entry.getValue();
            channel.subscribers.remove(socket);
            JSONObject who = channel.members.remove(socket);
            if (who != null) {
                online(entry.getKey(), channel, "Leave", who);
                ApiServer.log("im leave " + entry.getKey() + " " + who.getString("third_party_user_id")
                        + " online " + channel.members.size());
            }
        }
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        ApiServer.log("im error: " + e);
    }

    @Override
    public void onStart() {
        ApiServer.log("im listening on " + getPort());
    }
}
