/*
 * Test helpers that drive the app's network layer against the server started beside the tests and
 * read that server's log in target. Requests answer asynchronously, so each helper starts one,
 * lets waitFor run the main looper until a result lands in a one-element array, then reads it.
 * login saves the user as the app does; hostPublishing and guest set up the two sides of a
 * webinar, hostPublishing also filling hostInfo and hostSaw; smsCode and logCount search the log
 * file.
 */
package com.pelvador.vhlive;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;

import com.pelvador.framework.connect.PelvadorConnectService;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.UserResponse;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.VhssUserInfoData;
import com.pelvador.vhss.network.UserNetworkRequest;

import com.pelvador.framework.VHAPI;
import com.pelvador.ilss.VHInteractive;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhss.data.GuestJoinInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import org.json.JSONObject;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;

/**
 * The server replacement that Maven runs beside the tests, and waiting for its answers.
 */
public class Server {
    /**
     * Each waitFor call gives up after 15 seconds.
     */
    private static final long TIMEOUT_MS = 15000;

    /**
     * Runs the main looper until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is taken from wall-clock time, so time spent running the looper and
        // sleeping counts toward it.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (System.currentTimeMillis() < end) {
                // Results observed on the main thread are posted to the main looper, so they reach
                // their callbacks only when the looper is run here.
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                // The short sleep lets io threads finish their requests before the next check.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, fails the test at once
            // instead of waiting out the timeout.
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The phone's part in binding the IM connection service: Robolectric creates no bound
     * service by itself, so this creates it and hands its binder to whoever binds it.
     */
    public static void serveConnectService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PelvadorConnectService.class);
        // Creates the service through its lifecycle, so onBind runs on an instance whose onCreate
        // has already run.
        PelvadorConnectService service = Robolectric.buildService(PelvadorConnectService.class, intent).create().get();
        // Registers the binder for the service's component, so a later bindService to it connects
        // with this binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PelvadorConnectService.class), service.onBind(intent));
    }

    /**
     * Gives the phone a back and a front camera.
     */
    public static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Id 0 becomes the back camera at 90 degrees, id 1 the front camera at 270.
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Logs in as the account screen does: the user is stored for the screens that follow.
     */
    public static void login(String account, String password) {
        // An empty code is passed for a password login.
        login(account, password, "");
    }

    public static void login(String account, String password, String code) {
        // The one-element array lets the callback store the user where the waiting lambda can read
        // it.
        final VhssUserInfoData[] user = new VhssUserInfoData[1];
        UserNetworkRequest.login(account, password, code, new CallBack<VhssUserInfoData>() {
            @Override
            public void onSuccess(VhssUserInfoData result) {
                user[0] = result;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A refused login throws from inside the callback, so the test fails wherever that
                // callback is run.
                throw new AssertionError(errorMsg);
            }
        });
        waitFor("login", () -> user[0] != null);
        // Copies the fields the app keeps, with the server's o_token as the token, into the
        // response that is saved.
        UserResponse response = new UserResponse();
        response.setUser_id(user[0].user_id);
        response.setnick_name(user[0].nick_name);
        response.setAvatar(user[0].avatar);
        response.setToken(user[0].o_token);
        response.setIs_jump_hd(user[0].is_jump_hd);
        UserManger.saveToLocal(response, RuntimeEnvironment.getApplication());
    }

    /**
     * Logs in as a new user, by phone and SMS code; returns the phone.
     */
    public static String loginNewUser() throws IOException {
        // An 11-digit number made of 137 and the last eight digits of nanoTime, zero-padded: a
        // nanoTime ending in 123456789 gives 13723456789.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        UserNetworkRequest.sendCode("1", phone, null);
        // The code is read back from the server's log, so the wait ends once a line for this phone
        // has been written.
        waitFor("the code", () -> smsCode(phone) != null);
        login(phone, "", smsCode(phone));
        return phone;
    }

    /**
     * Whether a line of the server's log holds all the parts.
     */
    public static boolean logHas(String... parts) throws IOException {
        return logCount(parts) > 0;
    }

    /**
     * How many lines of the server's log hold all the parts.
     */
    public static int logCount(String... parts) throws IOException {
        // No log yet counts as no match.
        if (!Files.exists(Paths.get("target", "server.log"))) {
            return 0;
        }
        int count = 0;
        // The whole file is read again on each call, so a count taken in a loop sees lines written
        // since the last one.
        for (String line : Files.readAllLines(Paths.get("target", "server.log"), StandardCharsets.UTF_8)) {
            boolean all = true;
            for (String part : parts) {
                // Every part must occur in the line: logCount("a", "b") counts only lines holding
                // both, and with no parts at all every line counts.
                all &= line.contains(part);
            }
            if (all) {
                count++;
            }
        }
        return count;
    }

    /**
     * The screen's top fragment of its own (not a library's headless one).
     */
    public static android.support.v4.app.Fragment top(android.support.v4.app.FragmentActivity activity) {
        List<android.support.v4.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks from the end, taking the last BaseFragment in the manager's list as the top one
        // and skipping any other fragment.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof com.pelvador.vhlive.base.BaseFragment) {
                return fragments.get(i);
            }
        }
        // Null when the screen holds none.
        return null;
    }

    /**
     * The last SMS code the server wrote to its log for the phone.
     */
    public static String smsCode(String phone) throws IOException {
        if (!Files.exists(Paths.get("target", "server.log"))) {
            return null;
        }
        List<String> lines = Files.readAllLines(Paths.get("target", "server.log"), StandardCharsets.UTF_8);
        // The phone goes into the pattern as written and the code must be six digits; a line "SMS
        // code for 13723456789: 482915" yields 482915.
        Pattern pattern = Pattern.compile("SMS code for " + phone + ": (\\d{6})");
        String code = null;
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                // Keeps overwriting, so when a code was sent more than once the newest line wins.
                code = matcher.group(1);
            }
        }
        return code;
    }

    /**
     * Set by hostPublishing to the host's live info; null until it has run.
     */
    public static WebinarInfoData hostInfo;
    /**
     * User ids of the streams the host's room has added and not yet removed. The copy-on-write
     * list lets the delegate write while a test reads it; remove drops only the first match, so an
     * id added twice needs two removals.
     */
    public static final java.util.List<String> hostSaw = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The host's side, without a screen: their own interactive room, publishing a stream.
     */
    public static VHInteractive hostPublishing(String webinarId) {
        login("host", "123456");
        WebinarInfoData[] info = new WebinarInfoData[1];
        ActivityNetworkRequest.getLiveInfo(webinarId, "", "", "", new CallBack<WebinarInfoData>() {
            @Override
            public void onSuccess(WebinarInfoData data) {
                info[0] = data;
            }

            // Errors are ignored, so a failed fetch shows only as the wait timing out.
            @Override
            public void onError(int code, String msg) {
            }
        });
        waitFor("the host's room", () -> info[0] != null);
        hostInfo = info[0];
        boolean[] published = new boolean[1];
        // A dynamic proxy implements the delegate: it reacts to three callbacks by name, treats
        // their second argument as the stream, and returns null for every call.
        Room.RoomDelegate delegate = (Room.RoomDelegate) Proxy.newProxyInstance(Room.RoomDelegate.class.getClassLoader(),
                new Class<?>[]{Room.RoomDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onDidPublishStream")) {
                        published[0] = true;
                    } else if (method.getName().equals("onDidAddStream")) {
                        hostSaw.add(((Stream) args[1]).userId);
                    } else if (method.getName().equals("onDidRemoveStream")) {
                        hostSaw.remove(((Stream) args[1]).userId);
                    }
                    return null;
                });
        VHInteractive host = new VHInteractive(RuntimeEnvironment.getApplication(), delegate);
        boolean[] ready = new boolean[1];
        // The host joins its own interactive room with the ids and token from its live info; the
        // room is entered only after init has succeeded.
        host.init(info[0].interact.inav_id, info[0].interact.paas_access_token, info[0].interact.room_id,
                new VHInteractive.InitCallback() {
                    @Override
                    public void onSuccess() {
                        ready[0] = true;
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                    }
                });
        waitFor("the signalling address", () -> ready[0]);
        try {
            host.enterRoom(new JSONObject().put("join_uid", info[0].join_info.third_party_user_id)
                    .put("join_role", "1").toString());
            host.createLocalStream(new JSONObject().put("streamType", 2), new JSONObject().put("avatar", "").toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs the main looper's tasks due within one second, so work scheduled by entering the
        // room and creating the stream happens before publish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.publish();
        // Ends once the proxy has seen onDidPublishStream.
        waitFor("the host's stream", () -> published[0]);
        return host;
    }

    /**
     * A guest of the webinar, joined through the SDK as the join screens do.
     */
    public static WebinarInfoData guest(String webinarId, String name) {
        GuestJoinInfoData[] joined = new GuestJoinInfoData[1];
        // A failed join is ignored and shows only as the wait timing out.
        ActivityNetworkRequest.guestJoinWebinar(webinarId, "123456", name, "2", "", new CallBack<GuestJoinInfoData>() {
            @Override
            public void onSuccess(GuestJoinInfoData data) {
                joined[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitFor("the guest join", () -> joined[0] != null);
        WebinarInfoData[] info = new WebinarInfoData[1];
        // The live token from the join is passed on to this second request, which gives the
        // guest's room details.
        ActivityNetworkRequest.getLiveInfo(webinarId, joined[0].live_token, "", "", new CallBack<WebinarInfoData>() {
            @Override
            public void onSuccess(WebinarInfoData data) {
                info[0] = data;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitFor("the guest's room", () -> info[0] != null);
        // Registers the guest with the room SDK under the id from the live info: role "4", device
        // type and status "1" and is_banned "0".
        VssSdk.getInstance().setUserInfo(new UserInfoData(info[0].join_info.third_party_user_id, name, "", "4", "1", "1", "0"));
        return info[0];
    }

    /**
     * What the web console would send to the room.
     */
    public static void console(WebinarInfoData as, String type, JSONObject fields) {
        // Sends on the given participant's IM channel with their token, so the message arrives as
        // if that side sent it; the fields go as their JSON text, and type names the kind of
        // message.
        VHAPI.sendMsg(as.interact.channel_id, as.interact.paas_access_token, fields.toString(), type);
    }

}
