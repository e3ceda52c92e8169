/*
 * Exercises the host's room for audio and video webinars under Robolectric, against the Server
 * helpers. Before each test the user logs in as host, profile 10001 is set, the connect service is
 * started and cameras are added. open() builds NewBroadcastActivity from webinarType and
 * webinarId, and the tests click its buttons and wait on toasts, labels and the server log. The
 * chat test also joins a second member from the test itself, through MessageServer and VHAPI on
 * the same channel, to move the online count up and down. state() reads a webinar's state back
 * from the server's list to confirm a live really started.
 */
package com.pelvador.vhlive.module.bronew.view;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelvador.framework.VHAPI;
import com.pelvador.message.ConnectServer;
import com.pelvador.message.MessageServer;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.module.bronew.fragment.NewBroadcastOnlyFragment;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.data.WebinarinfoListData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;

import static com.pelvador.vhlive.Server.addCameras;
import static com.pelvador.vhlive.Server.login;
import static com.pelvador.vhlive.Server.logHas;
import static com.pelvador.vhlive.Server.serveConnectService;
import static com.pelvador.vhlive.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The host's room of an audio or video webinar, and its chat, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    @Before
    public void logIn() {
        login("host", "123456");
        // User 10001 with this nick name; the chat test expects that name in front of the host's
        // own message.
        VssSdk.getInstance().setUserInfo(new UserInfoData("10001", "主播小王", "", "1", "3", "1", "0"));
        serveConnectService();
        addCameras();
    }

    /**
     * Advances the main looper 600 ms before clicking so delayed work runs first, then drains what
     * the click posted.
     */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The room counts as open as soon as its fragment manager holds any fragment; the tests then
     * read the first one.
     */
    private static NewBroadcastActivity open(String type, String webinarId) {
        Intent intent = new Intent().putExtra("showType", 0).putExtra("webinarType", type).putExtra("webinarId", webinarId);
        NewBroadcastActivity room = Robolectric.buildActivity(NewBroadcastActivity.class, intent).setup().get();
        waitFor("the room", () -> !room.getSupportFragmentManager().getFragments().isEmpty());
        return room;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks up one webinar's state on page 1 of the webinar list. The -1 start value marks "not
     * found yet". onError and a missing row both leave it at -1, so the wait's condition stays
     * false; if the id appears twice, the last row wins.
     */
    private static int state(String webinarId) {
        final int[] state = {-1};
        ActivityNetworkRequest.getWebinarList(1, "", "", new CallBack<WebinarinfoListData>() {
            @Override
            public void onSuccess(WebinarinfoListData data) {
                for (WebinarinfoListData.ListBean row : data.list) {
                    if (row.webinar_id.equals(webinarId)) {
                        state[0] = row.webinar_state;
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        waitFor("the list", () -> state[0] != -1);
        return state[0];
    }

    @Test
    public void videoHostGoesLivePausesAndResumes() {
        // Type "2" gives a NewBroadcastOnlyFragment with the camera preview visible.
        NewBroadcastActivity room = open("2", "500004");
        Fragment fragment = room.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof NewBroadcastOnlyFragment);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.captureView).getVisibility());

        click(room.findViewById(R.id.tv_start));
        waitFor("the live", () -> "直播开始".equals(ShadowToast.getTextOfLatestToast()));
        // The list must report state 1 for 500004 once the start toast has shown.
        assertEquals(1, state("500004"));
        click(room.findViewById(R.id.tv_beauty));
        assertEquals("美颜关", text(room.getWindow().getDecorView(), R.id.tv_beauty));
        // The second tv_start click is not checked. The toast is reset before the third click so
        // the earlier start toast cannot satisfy the next wait.
        click(room.findViewById(R.id.tv_start));
        ShadowToast.reset();
        click(room.findViewById(R.id.tv_start));
        waitFor("the live again", () -> "直播开始".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void audioHostShowsTheirAvatarInsteadOfTheCamera() {
        // Type "1" hides the camera preview and shows the background and avatar views instead;
        // after start, tv_a_pro's text changes and the list reports state 1.
        NewBroadcastActivity room = open("1", "500002");
        View fragment = room.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.GONE, fragment.findViewById(R.id.captureView).getVisibility());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.iv_a_bg).getVisibility());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.iv_avatar_pro).getVisibility());
        click(room.findViewById(R.id.tv_start));
        waitFor("the live", () -> "语音直播中…".equals(text(fragment, R.id.tv_a_pro)));
        assertEquals(1, state("500002"));
    }

    @Test
    public void chatGoesToTheChannelAndTheCountFollowsIt() throws Exception {
        NewBroadcastActivity room = open("2", "500001");
        // The online label must read one person before chatting, which shows the host has joined
        // the channel.
        waitFor("joining the channel", () -> "1人在线".equals(text(room.getWindow().getDecorView(), R.id.tv_look_num)));

        click(room.findViewById(R.id.tv_chat));
        EditText input = room.findViewById(R.id.et_input);
        assertEquals(View.VISIBLE, ((View) input.getParent()).getVisibility());
        // Sending with an empty input only shows a toast; nothing is added to the chat.
        click(room.findViewById(R.id.tv_send));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // tv_chat is clicked again before typing the real message.
        click(room.findViewById(R.id.tv_chat));
        input.setText("大家好");
        click(room.findViewById(R.id.tv_send));
        RecyclerView chat = room.findViewById(R.id.rv_chat);
        waitFor("the message", () -> chat.getAdapter().getItemCount() == 1);
        // RecyclerView only creates child views during layout, so without this measure and layout
        // at 500 by 400, getChildAt(0) would be null.
        chat.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 500, 400);
        assertTrue(text(chat.getChildAt(0), R.id.tv_text).contains("主播小王：大家好"));

        // A second member needs the live info of 500001 for its channel id and PaaS access token.
        WebinarInfoData[] second = new WebinarInfoData[1];
        ActivityNetworkRequest.getLiveInfo("500001", "", "", "", new CallBack<WebinarInfoData>() {
            @Override
            public void onSuccess(WebinarInfoData data) {
                second[0] = data;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        waitFor("a second member", () -> second[0] != null);
        String channel = second[0].getInteract().getChannel_id();
        // initSDK's answer carries, under data, the connection token and socket server that the
        // second socket connects with.
        JSONObject init = JSON.parseObject(VHAPI.initSDK(channel)).getJSONObject("data");
        MessageServer other = new MessageServer();
        other.setToken(init.getString("connection_token"));
        other.connect(init.getString("socket_server"));
        waitFor("the second socket", () -> other.getState() == ConnectServer.State.STATE_CONNECTED);
        // The fastjson object is passed through a string into an org.json object for join. Its
        // context field is itself a JSON string carrying the nick name.
        other.join(new org.json.JSONObject(JSON.toJSONString(new JSONObject()
                .fluentPut("channel", channel).fluentPut("third_party_user_id", "second")
                .fluentPut("context", "{\"nick_name\":\"第二位\"}"))));
        waitFor("two in the room", () -> "2人在线".equals(text(room.getWindow().getDecorView(), R.id.tv_look_num)));
        // A message sent with the second member's token must reach the host's chat as its second
        // item. Disconnecting then brings the count back to one.
        VHAPI.sendMsg(channel, second[0].getInteract().getPaas_access_token(), "你好主播", "text");
        waitFor("their message", () -> chat.getAdapter().getItemCount() == 2);
        other.disconnect();
        waitFor("one in the room", () -> "1人在线".equals(text(room.getWindow().getDecorView(), R.id.tv_look_num)));
    }

    @Test
    public void exitAsksThenLeavesTheRoom() {
        NewBroadcastActivity room = open("2", "500003");
        waitFor("joining the channel", () -> "1人在线".equals(text(room.getWindow().getDecorView(), R.id.tv_look_num)));
        // The first back press opens a dialog; tv_1 keeps the room open, while tv_2 after a second
        // back press finishes it. The channel log must then show the leave with online 0.
        room.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.tv_1));
        assertTrue(!room.isFinishing());
        room.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        assertTrue(room.isFinishing());
        waitFor("leaving the channel", () -> logHas("im leave ch_500003 10001 online 0"));
    }
}
