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
    private static final long TIMEOUT_MS = 15000;

    /**
     * Runs the main looper until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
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
        PelvadorConnectService service = Robolectric.buildService(PelvadorConnectService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PelvadorConnectService.class), service.onBind(intent));
    }

    /**
     * Gives the phone a back and a front camera.
     */
    public static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Logs in as the account screen does: the user is stored for the screens that follow.
     */
    public static void login(String account, String password) {
        login(account, password, "");
    }

    public static void login(String account, String password, String code) {
        final VhssUserInfoData[] user = new VhssUserInfoData[1];
        UserNetworkRequest.login(account, password, code, new CallBack<VhssUserInfoData>() {
            @Override
            public void onSuccess(VhssUserInfoData result) {
                user[0] = result;
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        waitFor("login", () -> user[0] != null);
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
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        UserNetworkRequest.sendCode("1", phone, null);
        waitFor("the code", () -> smsCode(phone) != null);
        login(phone, "", smsCode(phone));
        return phone;
    }

    /**
     * Whether a line of the server's log holds all the parts.
     */
    public static boolean logHas(String... parts) throws IOException {
        if (!Files.exists(Paths.get("target", "server.log"))) {
            return false;
        }
        for (String line : Files.readAllLines(Paths.get("target", "server.log"), StandardCharsets.UTF_8)) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen's top fragment of its own (not a library's headless one).
     */
    public static android.support.v4.app.Fragment top(android.support.v4.app.FragmentActivity activity) {
        List<android.support.v4.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof com.pelvador.vhlive.base.BaseFragment) {
                return fragments.get(i);
            }
        }
        return null;
    }

    public static boolean logContains(String text) throws IOException {
        return Files.exists(Paths.get("target", "server.log"))
                && new String(Files.readAllBytes(Paths.get("target", "server.log")), StandardCharsets.UTF_8).contains(text);
    }

    /**
     * The last SMS code the server wrote to its log for the phone.
     */
    public static String smsCode(String phone) throws IOException {
        if (!Files.exists(Paths.get("target", "server.log"))) {
            return null;
        }
        List<String> lines = Files.readAllLines(Paths.get("target", "server.log"), StandardCharsets.UTF_8);
        Pattern pattern = Pattern.compile("SMS code for " + phone + ": (\\d{6})");
        String code = null;
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }
}
