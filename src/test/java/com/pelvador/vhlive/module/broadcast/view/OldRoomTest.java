package com.pelvador.vhlive.module.broadcast.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvador.ilss.VHInteractive;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(BroadcastActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private static BroadcastActivity open(boolean isGuest, BroadcastInfoResponse info) {
        BroadcastActivity room = Robolectric.buildActivity(BroadcastActivity.class,
                new Intent().putExtra("isGuest", isGuest).putExtra("info", info)).setup().get();
        waitFor("the room", () -> !"0人在线".equals(text(room, R.id.tv_look_num)));
        return room;
    }

    @Test
    public void theHostPushesChatsSeesTheRoomAndEndsTheLive() throws Exception {
        loginNewUser();
        Map<String, String> form = new HashMap<>();
        form.put("webinar_title", "老版本视频直播");
        form.put("webinar_start_time", "2026-12-31 20:00");
        form.put("webinar_layout", "2");
        BroadcastInfoResponse info = ApiFactory.getApiSingleton().createBroadcast(AppConstants.getRequestBody(form))
                .blockingFirst().getData();
        VssSdk.getInstance().setUserInfo(new UserInfoData(UserManger.getUserResponseId(),
                UserManger.getUserResponseName(), "", "1", "3", "1", "0"));
        BroadcastActivity room = open(false, info);
        assertTrue(room.getSupportFragmentManager().getFragments().get(0) instanceof BroadcastOnlyFragment);

        click(room.findViewById(R.id.tv_start));
        waitFor("the live", () -> ShadowToast.showedToast("直播开始"));
        assertTrue(logHas("/app/api/v1/webinar/live", "status=1", "-> 200"));
        waitFor("the room's live", () -> logHas("/vss/room/start-live", "-> 200"));
        click(room.findViewById(R.id.tv_camera));
        click(room.findViewById(R.id.tv_beauty));
        click(room.findViewById(R.id.tv_start));
        click(room.findViewById(R.id.tv_start));

        click(room.findViewById(R.id.tv_chat));
        ((EditText) room.findViewById(R.id.et_input)).setText("老房间的消息");
        click(room.findViewById(R.id.tv_send));
        waitFor("the message", () -> ((android.support.v7.widget.RecyclerView) room.findViewById(R.id.rv_chat))
                .getAdapter().getItemCount() == 1);
        waitFor("the user list", () -> text(room, R.id.tv_users).contains(UserManger.getUserResponseName()));

        room.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        assertTrue(room.isFinishing());
        waitFor("the end", () -> logHas("/app/api/v1/webinar/live", "status=2", "-> 200"));
    }

    @Test
    public void aGuestOfTheOldJoinSeesTheHostIsBannedAndTheLiveEnds() throws Exception {
        VHInteractive host = hostPublishing("500003");
        Map<String, String> form = new HashMap<>();
        form.put("webinar_id", "500003");
        form.put("name", "老嘉宾");
        form.put("password", "123456");
        BroadcastInfoResponse info = ApiFactory.getApiSingleton().guestJoin(AppConstants.getRequestBody(form))
                .blockingFirst().getData();
        VssSdk.getInstance().setUserInfo(new UserInfoData(info.getVisit_people_id(), info.getVisit_people_nick(),
                "", "4", "1", "1", "0"));
        BroadcastActivity room = open(true, info);
        ViewGroup tiles = room.findViewById(R.id.ll_streams);
        waitFor("the host's tile", () -> tiles.getChildCount() == 1);

        console(Server.hostInfo, "disable", new JSONObject().put("target_id", info.getVisit_people_id()));
        long settle = System.currentTimeMillis() + 1500;
        waitFor("the ban", () -> System.currentTimeMillis() > settle);
        click(room.findViewById(R.id.tv_chat));
        ((EditText) room.findViewById(R.id.et_input)).setText("我想说话");
        click(room.findViewById(R.id.tv_send));
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast());

        console(Server.hostInfo, "live_over", new JSONObject());
        waitFor("the end", room::isFinishing);
        assertTrue(ShadowToast.showedToast("直播已结束"));
        host.release();
    }

    @Test
    public void theHostsInteractiveCallsReachTheServerAndTheRoom() throws Exception {
        login("host", "123456");
        Map<String, String> form = new HashMap<>();
        form.put("webinar_id", "500003");
        BroadcastInfoResponse info = ApiFactory.getApiSingleton().getBroadcastInfo(AppConstants.getRequestBody(form))
                .blockingFirst().getData();
        VssSdk.getInstance().setUserInfo(new UserInfoData("10001", "主播小王", "", "1", "3", "1", "0"));
        BroadcastActivity room = open(false, info);
        ViewGroup tiles = room.findViewById(R.id.ll_streams);
        waitFor("the host's own tile", () -> tiles.getChildCount() == 1);

        click(room.findViewById(R.id.tv_mic));
        waitFor("muted", () -> "开麦".equals(text(room, R.id.tv_mic)));
        assertTrue(logHas("/vss/inav/set-device-status", "device=1", "status=0", "-> 200"));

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
        waitFor("the application", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "申请人".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        waitFor("the agreement", () -> logHas("/vss/inav/agree-apply", "receive_account_id=" + applicant.getThird_party_user_id(), "-> 200"));
        assertTrue(logHas("vrtc_connect_agree", applicant.getThird_party_user_id()));
    }
}
