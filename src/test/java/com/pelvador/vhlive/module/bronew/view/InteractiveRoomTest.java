/*
 * Runs the app's interactive room end to end under Robolectric against the Server helpers. It
 * covers a host publishing and toggling mic and camera, and guests joining through the login,
 * stand-alone and older join screens. It also sends console events into a room (ban, permit,
 * invite, kick-out, application, speaker switch, live over) and checks that the IM connect service
 * drops a late init. Every test starts from phone(), then builds activities, clicks through
 * click() and waits through waitFor on screen text, toasts, dialogs or the server log. Where a
 * host is needed on the other side, hostPublishing supplies one that the test releases at the end.
 * Join counts are read before a room opens so that joined() accepts only a later join.
 */
package com.pelvador.vhlive.module.bronew.view;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvador.framework.connect.IVHService;
import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.ilss.VHInteractive;
import com.pelvador.message.ConnectServer;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.module.bronew.fragment.NewBroadcastRtcFragment;
import com.pelvador.vhlive.module.broadcast.view.BroadcastActivity;
import com.pelvador.vhlive.module.login.view.LoginActivity;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastFragment;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastInfoFragment;
import com.pelvador.vhss.CallBack;
import com.pelvador.framework.VHAPI;
import com.pelvador.vhss.data.GuestJoinInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.pelvador.vhlive.Server;

import static com.pelvador.vhlive.Server.addCameras;
import static com.pelvador.vhlive.Server.console;
import static com.pelvador.vhlive.Server.guest;
import static com.pelvador.vhlive.Server.hostPublishing;
import static com.pelvador.vhlive.Server.logCount;
import static com.pelvador.vhlive.Server.logHas;
import static com.pelvador.vhlive.Server.top;
import static com.pelvador.vhlive.Server.login;
import static com.pelvador.vhlive.Server.serveConnectService;
import static com.pelvador.vhlive.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The interactive room and guests joining it, against the server replacement and the signalling
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveRoomTest {

    /**
     * Runs before each test: it sets up the connect service and cameras through the Server
     * helpers, then grants camera and audio on the Robolectric application so screens that check
     * those permissions find them granted.
     */
    @Before
    public void phone() {
        serveConnectService();
        addCameras();
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Advances the main looper's clock by 600 ms before clicking, so work posted with a delay up
     * to that span runs first. It then drains whatever the click itself posted, so the click's
     * effects are visible when this returns.
     */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the text of the view with this id under the given root. It throws if the view is
     * absent or is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The join form: the webinar's id, the guest's name and the password.
     */
    private static void fill(View form, String id, String name, String password) {
        ((EditText) form.findViewById(R.id.et_id)).setText(id);
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_command)).setText(password);
    }

    /**
     * Counts the tiles in the room's ViewPager. It gives 0 while the pager or its adapter is not
     * there yet, so a waitFor on "== 1" keeps polling instead of throwing during setup.
     */
    private static int pages(NewBroadcastActivity room) {
        ViewPager pager = room.findViewById(R.id.viewpager);
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void hostPublishesGoesLiveAndTheMicAnswersFromTheServer() {
        // A phone without Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        login("host", "123456");
        // After the host login, these extras (showType 0, webinarType "3", webinarId "500005")
        // open a room whose first fragment is checked below to be NewBroadcastRtcFragment.
        Intent intent = new Intent().putExtra("showType", 0).putExtra("webinarType", "3").putExtra("webinarId", "500005");
        NewBroadcastActivity room = Robolectric.buildActivity(NewBroadcastActivity.class, intent).setup().get();
        waitFor("the host's tile", () -> pages(room) == 1);
        waitFor("the live", () -> logHas("/vhss/webinar/live-start", "webinar_id=500005", "-> 200"));
        // get(0) takes the first added fragment; if the room put another fragment first, the
        // instanceof check fails the test.
        Fragment rtc = room.getSupportFragmentManager().getFragments().get(0);
        assertTrue(rtc instanceof NewBroadcastRtcFragment);
        Stream local = ((NewBroadcastRtcFragment) rtc).getLocalStream();
        // A non-null streamId shows the local stream was published, not only created.
        assertNotNull(local.streamId);

        // Each toggle is checked twice: the tv_mic label must change, and then the first audio
        // track's enabled flag must match. It is false after the first click and true again after
        // the second, so the label and the track cannot drift apart.
        click(room.findViewById(R.id.tv_mic));
        waitFor("muted", () -> "开麦".equals(text(room.getWindow().getDecorView(), R.id.tv_mic)));
        assertFalse(local.mediaStream.audioTracks.get(0).enabled());
        click(room.findViewById(R.id.tv_mic));
        waitFor("unmuted", () -> "静音".equals(text(room.getWindow().getDecorView(), R.id.tv_mic)));
        assertTrue(local.mediaStream.audioTracks.get(0).enabled());
        // The camera button works the same way on the first video track; only switching it off is
        // checked.
        click(room.findViewById(R.id.tv_video));
        waitFor("camera off", () -> "开摄像头".equals(text(room.getWindow().getDecorView(), R.id.tv_video)));
        assertFalse(local.mediaStream.videoTracks.get(0).enabled());
    }

    /**
     * The host's side, without a screen: their own interactive room, publishing a stream.
     */
    @Test
    public void aGuestJoinsByIdNameAndPasswordAndSeesTheHost() {
        VHInteractive host = hostPublishing("500005");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // tv_join on the login screen pushes JoinBroadcastFragment, read back through top().
        click(login.findViewById(R.id.tv_join));
        assertTrue(top(login) instanceof JoinBroadcastFragment);
        View join = top(login).getView();
        // The first attempt uses the password "000000" and must end in the refusal toast; only
        // after that is the accepted password typed into the same form.
        fill(join, "500005", "嘉宾甲", "000000");
        click(join.findViewById(R.id.tv_join));
        waitFor("the refusal", () -> "口令错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) join.findViewById(R.id.et_command)).setText("123456");
        click(join.findViewById(R.id.tv_join));
        // With the right password the top fragment becomes the webinar's card, whose title is read
        // from tv_title.
        waitFor("the webinar's card", () -> top(login) instanceof JoinBroadcastInfoFragment);
        View card = top(login).getView();
        assertEquals("嘉宾访谈", text(card, R.id.tv_title));
        click(card.findViewById(R.id.tv_join));
        // A one-slot array lets the lambda below store the intent, since a captured local must be
        // effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands out each queued intent once, so the condition both polls
        // and keeps the intent it found.
        waitFor("the room", () -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(NewBroadcastActivity.class.getName(), next[0].getComponent().getClassName());

        // The room is built from the captured intent, so it receives exactly the extras the join
        // put there.
        NewBroadcastActivity room = Robolectric.buildActivity(NewBroadcastActivity.class, next[0]).setup().get();
        waitFor("the host's tile", () -> pages(room) == 1);
        // Releasing the host ends its side once the guest's room has shown its tile.
        host.release();

        // A fresh login screen's join form comes back with the last join's id and name filled in;
        // the password field is not checked.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again.findViewById(R.id.tv_join));
        View form = top(again).getView();
        assertEquals("500005", ((EditText) form.findViewById(R.id.et_id)).getText().toString());
        assertEquals("嘉宾甲", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
    }

    @Test
    public void anOldWebinarTakesTheOldJoin() {
        // The controller is kept so the screen can be recreated at the end.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        click(login.findViewById(R.id.tv_join));
        View join = top(login).getView();
        // Id 500003 leads to BroadcastActivity with isGuest true, not to NewBroadcastActivity as
        // 500005 does.
        fill(join, "500003", "老嘉宾", "123456");
        click(join.findViewById(R.id.tv_join));
        waitFor("the webinar's card", () -> top(login) instanceof JoinBroadcastInfoFragment);
        click(top(login).getView().findViewById(R.id.tv_join));
        // The intent is read right after the click, with no wait, so it must already be queued
        // once the click's looper drain ends; a null here fails at the next line.
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isGuest", false));

        // A screen that the system makes again (a changed configuration) keeps the card.
        click(top(login).getView().findViewById(R.id.tv_join));
        waitFor("the card again", () -> top(login) instanceof JoinBroadcastInfoFragment);
        String title = text(top(login).getView(), R.id.tv_title);
        // After recreate, the card is looked up with card() across all fragments rather than
        // top(), and its title must equal the one read before.
        controller.recreate();
        assertEquals(title, text(card(controller.get()).getView(), R.id.tv_title));
    }

    /**
     * Returns the first JoinBroadcastInfoFragment in the manager's list, or null if there is none.
     */
    private static Fragment card(LoginActivity login) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JoinBroadcastInfoFragment) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The server counts one more join of the user to the room's channel (the count on the screen
     * can go back to a message sent before the join).
     */
    private static void joined(String uid, int before) {
        // The count must rise above the value taken before the room opened. For example, with
        // before = 2 a third "im join ch_500005 <uid>" line is needed, so a join logged earlier
        // cannot satisfy the wait.
        waitFor("the channel", () -> logCount("im join ch_500005 " + uid) > before);
    }

    @Test
    public void aGuestIsBannedGoesOnTheMicMutesAndLeavesTheRoomWhenKickedOut() throws Exception {
        VHInteractive host = hostPublishing("500005");
        // The guest's webinar info, including the uid that the console events below target.
        WebinarInfoData info = guest("500005", "嘉宾乙");
        String uid = info.join_info.third_party_user_id;
        // Snapshot taken before the room is built, for joined() below.
        int joins = logCount("im join ch_500005 " + uid);
        ActivityController<NewBroadcastActivity> controller = Robolectric.buildActivity(NewBroadcastActivity.class,
                new Intent().putExtra("isGuest", true).putExtra("info", info)).setup();
        NewBroadcastActivity room = controller.get();
        waitFor("the host's tile", () -> pages(room) == 1);
        joined(uid, joins);

        // Each console call sends one event as the host, with the guest's uid as target_id. A
        // toast then has to appear for the ban, and another for the permit.
        console(Server.hostInfo, "disable", new JSONObject().put("target_id", uid));
        waitFor("the ban", () -> ShadowToast.showedToast("您已被禁言"));
        console(Server.hostInfo, "permit", new JSONObject().put("target_id", uid));
        waitFor("the unban", () -> ShadowToast.showedToast("您被取消禁言"));

        console(Server.hostInfo, "vrtc_connect_invite", new JSONObject().put("target_id", uid));
        // The invitation shows a dialog, and tv_2 on it is the button that accepts.
        waitFor("the invitation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        waitFor("the guest on the mic", () -> logHas("vrtc_connect_success", uid));
        // The guest going on the mic is checked on both sides: in the server log and in the host's
        // set of seen users.
        waitFor("the host seeing the guest", () -> Server.hostSaw.contains(uid));
        // Once on the mic, the top fragment of the guest's room is the RTC one, holding the
        // guest's own published stream.
        Stream own = ((NewBroadcastRtcFragment) top(room)).getLocalStream();
        assertNotNull(own.streamId);
        click(room.findViewById(R.id.tv_mic));
        waitFor("the guest muted", () -> "开麦".equals(text(room.getWindow().getDecorView(), R.id.tv_mic)));
        assertFalse(own.mediaStream.audioTracks.get(0).enabled());

        console(Server.hostInfo, "room_kickout", new JSONObject().put("target_id", uid));
        // The kick-out must finish the room and show its toast.
        waitFor("the kick-out", room::isFinishing);
        assertTrue(ShadowToast.showedToast("您已被踢出"));
        // The remaining lifecycle is driven by hand, since Robolectric does not destroy a
        // finishing activity by itself. After that the guest must leave both the IM channel and
        // the interactive room.
        controller.pause().stop().destroy();
        waitFor("the guest leaving the channel", () -> logHas("im leave ch_500005 " + uid));
        waitFor("the guest leaving the interactive room", () -> !Server.hostSaw.contains(uid));
        host.release();
    }

    @Test
    public void theHostAnswersAnApplicationFollowsTheSpeakerAndTheLiveOver() throws Exception {
        WebinarInfoData applicant = guest("500005", "嘉宾丙");
        String uid = applicant.join_info.third_party_user_id;
        login("host", "123456");
        // Profile of user 10001 for the host's session, so channel joins can be counted under that
        // uid.
        VssSdk.getInstance().setUserInfo(new UserInfoData("10001", "主播小王", "", "1", "3", "1", "0"));
        Intent intent = new Intent().putExtra("showType", 0).putExtra("webinarType", "3").putExtra("webinarId", "500005");
        int joins = logCount("im join ch_500005 10001");
        NewBroadcastActivity room = Robolectric.buildActivity(NewBroadcastActivity.class, intent).setup().get();
        waitFor("the host's tile", () -> pages(room) == 1);
        joined("10001", joins);

        // Here the applicant, not the host, sends the events: an application carrying its
        // room_join_id and nick name.
        console(applicant, "vrtc_connect_apply", new JSONObject().put("room_join_id", uid).put("nick_name", "嘉宾丙"));
        // Waits until a showing dialog carries the applicant's nick name in tv_title, so another
        // dialog cannot satisfy the wait.
        waitFor("the application", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "嘉宾丙".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        // The log holds the message as JSON inside a string, so its quotes appear escaped. The
        // Java literal \\\"target_id\\\":\\\" becomes \"target_id\":\" in the text searched for.
        waitFor("the agreement", () -> logHas("vrtc_connect_agree", "\\\"target_id\\\":\\\"" + uid));

        console(applicant, "vrtc_speaker_switch", new JSONObject().put("room_join_id", uid).put("nick_name", "嘉宾丙"));
        // The speaker switch must reach the set-main-screen endpoint for this uid with a 200, and
        // show its toast.
        waitFor("the main screen", () -> logHas("/vhss/interact/set-main-screen", "receive_uid=" + uid, "-> 200"));
        assertTrue(ShadowToast.showedToast("嘉宾丙已被设为主讲人"));

        console(applicant, "live_over", new JSONObject());
        waitFor("the end", () -> ShadowToast.showedToast("直播已结束"));
        // live_over shows its toast but leaves the host's room open.
        assertFalse(room.isFinishing());
    }

    @Test
    public void theStandAloneJoinScreensRunTheSameJoin() {
        // Two classes named GuestJoinActivity, in main.view and broadcast.view, are named in full;
        // both must run the same join.
        com.pelvador.vhlive.module.main.view.GuestJoinActivity join =
                Robolectric.buildActivity(com.pelvador.vhlive.module.main.view.GuestJoinActivity.class).setup().get();
        View form = top(join).getView();
        fill(form, "500004", "嘉宾丁", "123456");
        click(form.findViewById(R.id.tv_join));
        waitFor("the webinar's card", () -> top(join) instanceof JoinBroadcastInfoFragment);
        click(top(join).getView().findViewById(R.id.tv_join));
        Intent[] next = new Intent[1];
        waitFor("the room", () -> (next[0] = Shadows.shadowOf(join).getNextStartedActivity()) != null);
        assertEquals(NewBroadcastActivity.class.getName(), next[0].getComponent().getClassName());

        com.pelvador.vhlive.module.broadcast.view.GuestJoinActivity old =
                Robolectric.buildActivity(com.pelvador.vhlive.module.broadcast.view.GuestJoinActivity.class).setup().get();
        View oldForm = top(old).getView();
        // The older screen joins 500004 into NewBroadcastActivity. The same form is then refilled
        // with 500003, which must go to BroadcastActivity.
        fill(oldForm, "500004", "嘉宾己", "123456");
        click(oldForm.findViewById(R.id.tv_join));
        waitFor("the new webinar's card", () -> top(old) instanceof JoinBroadcastInfoFragment);
        click(top(old).getView().findViewById(R.id.tv_join));
        waitFor("the new room", () -> (next[0] = Shadows.shadowOf(old).getNextStartedActivity()) != null);
        assertEquals(NewBroadcastActivity.class.getName(), next[0].getComponent().getClassName());

        fill(oldForm, "500003", "嘉宾戊", "123456");
        click(oldForm.findViewById(R.id.tv_join));
        waitFor("the old webinar's card", () -> top(old) instanceof JoinBroadcastInfoFragment);
        click(top(old).getView().findViewById(R.id.tv_join));
        // As in the old-webinar test, the intent is taken without a wait, so it must be queued
        // once the click returns.
        Intent oldRoom = Shadows.shadowOf(old).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), oldRoom.getComponent().getClassName());
    }

    /**
     * The IM connection's service, unbound while its init is on the way: the init's answer then
     * joins and connects nothing.
     */
    @Test
    public void anInitAnsweredAfterTheServiceIsUnboundIsDropped() throws Exception {
        // The service is created but never bound through the framework; onUnbind is then called on
        // it directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PelvadorConnectService.class);
        PelvadorConnectService service = Robolectric.buildService(PelvadorConnectService.class, intent).create().get();
        // The nanoTime suffix makes the channel unique, so the log lines matched below can only
        // come from this test's init.
        String channel = "ch_unbound_" + System.nanoTime();
        // Only the channel id matters to the join here; the message and state callbacks are left
        // empty.
        service.join(new IVHService() {
            public String getChannelId() {
                return channel;
            }

            public void onMessage(String msg) {
            }

            public void onConnectStateChanged(ConnectServer.State state, int serverType) {
            }
        });
        // Waits without running the main looper, so the answer is not handed to the task yet.
        for (int i = 0; i < 500 && !logHas("/im/init", channel, "-> 200"); i++) {
            Thread.sleep(20);
        }
        // Fails here if the init never reached the server within that span.
        assertTrue(logHas("/im/init", channel, "-> 200"));
        // Unbinding happens while the init's answer is still queued. Later looper runs then let
        // the task end: mInitTask becomes null and isInited must stay false.
        service.onUnbind(intent);
        waitFor("the init's end", () -> ReflectionHelpers.getField(service, "mInitTask") == null);
        assertFalse((Boolean) ReflectionHelpers.getField(service, "isInited"));
    }
}
