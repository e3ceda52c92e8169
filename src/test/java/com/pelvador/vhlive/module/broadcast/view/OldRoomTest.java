/*
 * Drives BroadcastActivity, the room of an old-style webinar, through three scenarios: the host of
 * a newly created webinar, a guest who joined webinar 500003 with a password, and the host of
 * 500003 answering another participant's application. Each test first gets a BroadcastInfoResponse
 * through the app's API, sets the VssSdk user info to the same identity, then opens the room with
 * open, which blocks until one more join for that channel shows up. Results are observed by
 * polling with waitFor on toasts, dialogs, view text, the pusher state and lines read back through
 * the static Server helpers, and UI actions go through click. The @Before step calls
 * serveConnectService and addCameras before every test.
 */
package com.pelvador.vhlive.module.broadcast.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvador.ilss.VHInteractive;
import com.pelvador.lss.push.VHLivePusher;
import com.pelvador.player.Constants;
import com.pelvador.vhallrtc.client.VHRenderView;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.Server;
import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.module.broadcast.fragment.BroadcastOnlyFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.pelvador.framework.VHAPI;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.ResponseRoomInfo;
import pelvador.com.vss.data.UserInfoData;

import static com.pelvador.vhlive.Server.addCameras;
import static com.pelvador.vhlive.Server.console;
import static com.pelvador.vhlive.Server.hostPublishing;
import static com.pelvador.vhlive.Server.logCount;
import static com.pelvador.vhlive.Server.logHas;
import static com.pelvador.vhlive.Server.login;
import static com.pelvador.vhlive.Server.loginNewUser;
import static com.pelvador.vhlive.Server.serveConnectService;
import static com.pelvador.vhlive.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The room of an old-version webinar, for its host and for a guest of the old join, against the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OldRoomTest {

    @Before
    public void phone() {
        serveConnectService();
        addCameras();
    }

    private static void click(View view) {
        // Advances the main looper clock by 600 ms before each click, so clicks are spaced out in
        // simulated time, then drains whatever the click posted so the caller's next check sees
        // its effect.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(BroadcastActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    /**
     * The room, once the server counts one more join of the user to its channel (the count on
     * the screen can go back to a message sent before the join).
     */
    private static ActivityController<BroadcastActivity> open(boolean isGuest, BroadcastInfoResponse info, String uid)
            throws Exception {
        // The expected line is built from the webinar id and the user id; for example, webinar
        // 500003 and user 10001 give "im join ch_500003 10001".
        String join = "im join ch_" + info.getWebinar_id() + " " + uid;
        // The count is taken before the activity is built, so only a join logged after this point
        // satisfies the wait, even when earlier tests joined the same channel.
        int joins = logCount(join);
        ActivityController<BroadcastActivity> controller = Robolectric.buildActivity(BroadcastActivity.class,
                new Intent().putExtra("isGuest", isGuest).putExtra("info", info)).setup();
        waitFor("the room", () -> logCount(join) > joins);
        return controller;
    }

    /**
     * Reads the private pusher field of BroadcastOnlyFragment by reflection; if the field is
     * renamed, getDeclaredField throws NoSuchFieldException, so this helper must follow the
     * fragment.
     */
    private static Constants.State state(Fragment push) throws Exception {
        Field pusher = BroadcastOnlyFragment.class.getDeclaredField("pusher");
        pusher.setAccessible(true);
        return ((VHLivePusher) pusher.get(push)).getState();
    }

    /**
     * Returns the first child whose render view's stream belongs to userId, or null when none
     * does; each child is cast to VHRenderView, so any other view type in the container throws
     * ClassCastException.
     */
    private static View tile(ViewGroup tiles, String userId) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (userId.equals(((VHRenderView) tiles.getChildAt(i)).stream.userId)) {
                return tiles.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theHostPushesChatsSeesTheRoomAndEndsTheLive() throws Exception {
        // A phone without Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        loginNewUser();
        Map<String, String> form = new HashMap<>();
        form.put("webinar_title", "老版本视频直播");
        form.put("webinar_start_time", "2026-12-31 20:00");
        form.put("webinar_layout", "2");
        // Creates a fresh webinar as the newly logged-in user from the title, start time and
        // layout in the form, blocking on the first emission of the API call.
        BroadcastInfoResponse info = ApiFactory.getApiSingleton().createBroadcast(AppConstants.getRequestBody(form))
                .blockingFirst().getData();
        // The SDK identity is set to the logged-in user's id and name, the same id that open waits
        // to see join the channel.
        VssSdk.getInstance().setUserInfo(new UserInfoData(UserManger.getUserResponseId(),
                UserManger.getUserResponseName(), "", "1", "3", "1", "0"));
        BroadcastActivity room = open(false, info, UserManger.getUserResponseId()).get();
        // The online count must first settle at exactly one viewer, the host itself, before any
        // control is used.
        waitFor("the count", () -> "1人在线".equals(text(room, R.id.tv_look_num)));
        // The first support fragment is the push fragment; state() reads its pusher later to check
        // pause, resume and stop.
        Fragment push = room.getSupportFragmentManager().getFragments().get(0);
        assertTrue(push instanceof BroadcastOnlyFragment);

        // The first click on tv_start starts the live: a toast, the webinar live call with
        // status=1, and then the room's start-live call. The two later clicks on the same button
        // are checked only through the pusher state, pause and then start again.
        click(room.findViewById(R.id.tv_start));
        waitFor("the live", () -> ShadowToast.showedToast("直播开始"));
        assertTrue(logHas("/app/api/v1/webinar/live", "status=1", "-> 200"));
        waitFor("the room's live", () -> logHas("/vss/room/start-live", "-> 200"));
        // One click on the beauty control must switch its label to the off text.
        click(room.findViewById(R.id.tv_beauty));
        assertEquals("美颜关", text(room, R.id.tv_beauty));
        click(room.findViewById(R.id.tv_start));
        waitFor("the pause", () -> state(push) == Constants.State.PAUSE);
        click(room.findViewById(R.id.tv_start));
        waitFor("the live again", () -> state(push) == Constants.State.START);

        // Opens the chat input, sends one message and waits until the chat list adapter holds
        // exactly that one item.
        click(room.findViewById(R.id.tv_chat));
        ((EditText) room.findViewById(R.id.et_input)).setText("老房间的消息");
        click(room.findViewById(R.id.tv_send));
        waitFor("the message", () -> ((android.support.v7.widget.RecyclerView) room.findViewById(R.id.rv_chat))
                .getAdapter().getItemCount() == 1);
        waitFor("the user list", () -> text(room, R.id.tv_users).contains(UserManger.getUserResponseName()));
        // Compares window positions: the bottom of the user list, its top y plus its height, must
        // not pass the top y of the chat list. For example, a user list at y=100 with height 40
        // ends at 140 and passes only when the chat list starts at 140 or lower.
        int[] users = new int[2];
        int[] chat = new int[2];
        room.findViewById(R.id.tv_users).getLocationInWindow(users);
        room.findViewById(R.id.rv_chat).getLocationInWindow(chat);
        assertTrue(users[1] + room.findViewById(R.id.tv_users).getHeight() <= chat[1]);

        // Back opens a confirmation dialog whose tv_2 button confirms; after that the room is
        // finishing, the live call is made with status=2, and the pusher ends in STOP.
        room.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        assertTrue(room.isFinishing());
        waitFor("the end", () -> logHas("/app/api/v1/webinar/live", "status=2", "-> 200"));
        assertEquals(Constants.State.STOP, state(push));
    }

    @Test
    public void aGuestOfTheOldJoinIsBannedGoesOnTheMicAndLeavesWhenTheLiveEnds() throws Exception {
        // A host-side interactive session publishes in webinar 500003 for the whole test and is
        // released at the end.
        VHInteractive host = hostPublishing("500003");
        Map<String, String> form = new HashMap<>();
        form.put("webinar_id", "500003");
        form.put("name", "老嘉宾");
        form.put("password", "123456");
        BroadcastInfoResponse info = ApiFactory.getApiSingleton().guestJoin(AppConstants.getRequestBody(form))
                .blockingFirst().getData();
        // The guest join response supplies the visitor id, which serves as this guest's uid in the
        // channel, on its tile and in every console command below.
        String uid = info.getVisit_people_id();
        VssSdk.getInstance().setUserInfo(new UserInfoData(uid, info.getVisit_people_nick(), "", "4", "1", "1", "0"));
        ActivityController<BroadcastActivity> controller = open(true, info, uid);
        BroadcastActivity room = controller.get();
        ViewGroup tiles = room.findViewById(R.id.ll_streams);
        // Before the guest goes on the mic, the host's stream is the only tile.
        waitFor("the host's tile", () -> tiles.getChildCount() == 1);

        // The host's console sends a disable targeted at the guest; the room must answer with the
        // ban toast and must still refuse a send afterwards.
        console(Server.hostInfo, "disable", new JSONObject().put("target_id", uid));
        waitFor("the ban", () -> ShadowToast.showedToast("您已被禁言"));
        click(room.findViewById(R.id.tv_chat));
        ((EditText) room.findViewById(R.id.et_input)).setText("我想说话");
        // Toast history is cleared so that the latest toast after the send can only come from this
        // send, not from the earlier ban notice.
        ShadowToast.reset();
        click(room.findViewById(R.id.tv_send));
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());

        // An invitation from the host shows a dialog; accepting it with tv_2 must add the guest's
        // own tile as the second one and make the guest visible to the host.
        console(Server.hostInfo, "vrtc_connect_invite", new JSONObject().put("target_id", uid));
        waitFor("the invitation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        waitFor("the guest's own tile", () -> tiles.getChildCount() == 2);
        waitFor("the host seeing the guest", () -> Server.hostSaw.contains(uid));
        // Muting relabels the mic button and dims only the guest's tile; the tile of user 10001,
        // the host, stays at full alpha.
        click(room.findViewById(R.id.tv_mic));
        waitFor("the guest muted", () -> "开麦".equals(text(room, R.id.tv_mic)));
        waitFor("the guest's tile dimmed", () -> tile(tiles, uid).getAlpha() < 1f);
        assertEquals(1f, tile(tiles, "10001").getAlpha(), 0f);
        // A speaker switch brings the named user's tile to index 0; switching to the host and then
        // back to the guest checks both directions.
        console(Server.hostInfo, "vrtc_speaker_switch", new JSONObject().put("room_join_id", "10001").put("nick_name", "主播"));
        waitFor("the host's tile in front", () -> tiles.getChildAt(0) == tile(tiles, "10001"));
        console(Server.hostInfo, "vrtc_speaker_switch", new JSONObject().put("room_join_id", uid).put("nick_name", "老嘉宾"));
        waitFor("the guest's tile in front", () -> tiles.getChildAt(0) == tile(tiles, uid));

        // A live_over from the console must finish the room with the end toast.
        console(Server.hostInfo, "live_over", new JSONObject());
        waitFor("the end", room::isFinishing);
        assertTrue(ShadowToast.showedToast("直播已结束"));
        // The activity goes through pause, stop and destroy before the wait, and only then is the
        // guest's leave line for channel ch_500003 expected.
        controller.pause().stop().destroy();
        waitFor("the guest leaving the channel", () -> logHas("im leave ch_500003 " + uid));
        host.release();
    }

    @Test
    public void theHostsInteractiveCallsReachTheServerAndTheRoom() throws Exception {
        // Logs in as the host account and loads webinar 500003, so this room belongs to user
        // 10001.
        login("host", "123456");
        Map<String, String> form = new HashMap<>();
        form.put("webinar_id", "500003");
        BroadcastInfoResponse info = ApiFactory.getApiSingleton().getBroadcastInfo(AppConstants.getRequestBody(form))
                .blockingFirst().getData();
        VssSdk.getInstance().setUserInfo(new UserInfoData("10001", "主播小王", "", "1", "3", "1", "0"));
        ActivityController<BroadcastActivity> controller = open(false, info, "10001");
        BroadcastActivity room = controller.get();
        ViewGroup tiles = room.findViewById(R.id.ll_streams);
        waitFor("the host's own tile", () -> tiles.getChildCount() == 1);

        // Muting here must also reach the server as a set-device-status call with device=1 and
        // status=0.
        click(room.findViewById(R.id.tv_mic));
        waitFor("muted", () -> "开麦".equals(text(room, R.id.tv_mic)));
        assertTrue(logHas("/vss/inav/set-device-status", "device=1", "status=0", "-> 200"));

        // A second participant joins as guest through the app API, then fetches its room info from
        // the VSS API with its own token and room id. It sends vrtc_connect_apply straight to the
        // channel under its third-party user id.
        Map<String, String> join = new HashMap<>();
        join.put("webinar_id", "500003");
        join.put("name", "申请人");
        join.put("password", "123456");
        BroadcastInfoResponse guest = ApiFactory.getApiSingleton().guestJoin(AppConstants.getRequestBody(join))
                .blockingFirst().getData();
        HashMap<String, String> enter = new HashMap<>();
        enter.put("vss_token", guest.getVss_token());
        enter.put("room_id", guest.getVss_id());
        ResponseRoomInfo applicant = pelvador.com.vss.api.ApiFactory.getApiSingleton()
                .roomGet(pelvador.com.vss.api.HttpManager.getRequestBody(enter)).blockingFirst().getData();
        VHAPI.sendMsg(applicant.getChannel_id(), applicant.getPaas_access_token(), new JSONObject()
                .put("room_join_id", applicant.getThird_party_user_id()).put("nick_name", "申请人").toString(), "vrtc_connect_apply");
        // The wait holds only once a dialog is showing with the applicant's name as its title, so
        // an unrelated dialog cannot satisfy it.
        waitFor("the application", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "申请人".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        // Agreeing with tv_2 must produce an agree-apply call for the applicant's id and a
        // vrtc_connect_agree message that names it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        waitFor("the agreement", () -> logHas("/vss/inav/agree-apply", "receive_account_id=" + applicant.getThird_party_user_id(), "-> 200"));
        assertTrue(logHas("vrtc_connect_agree", applicant.getThird_party_user_id()));
        controller.pause().stop().destroy();
    }
}
