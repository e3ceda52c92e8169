/*
 * Drives logging in through LoginActivity's real fragments against the Server helpers. Before each
 * test, camera and audio are granted and tv_login is clicked, so every test starts on the account
 * login; view() and type() always act on the current top fragment. The tests cover account login
 * with a wrong and then a right password, the password eye and clear buttons, and phone login with
 * a code read back through smsCode. The last test opens the privacy page. A successful login must
 * start MainListActivity and finish the login screen, which waitForMainList asserts.
 */
package com.pelvador.vhlive.module.login.view;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.module.login.view.fragment.LoginAccountFragment;
import com.pelvador.vhlive.module.login.view.fragment.LoginPhoneFragment;
import com.pelvador.vhlive.module.main.view.MainListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.pelvador.vhlive.Server.smsCode;
import static com.pelvador.vhlive.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Logging in through the real screens against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private LoginActivity activity;

    @Before
    public void open() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity.findViewById(R.id.tv_login));
    }

    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /**
     * Looks views up in the top fragment at the time of the call, so the same id can reach a
     * different fragment after navigation.
     */
    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Advances the main looper 600 ms before clicking so delayed work runs first, then drains what
     * the click posted.
     */
    private static void click(View view) {
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent waitForMainList() {
        // A one-slot array lets the lambda keep the intent, since getNextStartedActivity hands
        // each one out only once.
        final Intent[] next = new Intent[1];
        waitFor("the list", () -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainListActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next[0];
    }

    @Test
    public void accountLoginRefusesAWrongPasswordThenOpensTheList() {
        assertTrue(top() instanceof LoginAccountFragment);
        View join = view(R.id.tv_join);
        type(R.id.et_account, "host");
        // The join button stays disabled until both account and password have text.
        assertFalse(join.isEnabled());
        type(R.id.et_password, "wrong");
        assertTrue(join.isEnabled());

        click(join);
        waitForToast("密码错误");
        assertTrue(top() instanceof LoginAccountFragment);
        assertFalse(activity.isFinishing());

        type(R.id.et_password, "123456");
        click(join);
        Intent list = waitForMainList();
        // A successful login stores the user's name in UserManger, and the list screen built from
        // the returned intent shows it.
        assertEquals("主播小王", UserManger.getUserResponseName());
        assertTrue(UserManger.JumpNew());

        MainListActivity main = Robolectric.buildActivity(MainListActivity.class, list).setup().get();
        assertEquals("主播小王", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void eyeShowsAndHidesThePasswordAndClearEmptiesTheAccount() {
        EditText password = (EditText) view(R.id.et_password);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each eye click switches the field between masked and plain text, so two clicks return it
        // to masked.
        click(view(R.id.iv_password));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(view(R.id.iv_password));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(R.id.et_account, "host");
        assertEquals(View.VISIBLE, view(R.id.iv_clear).getVisibility());
        click(view(R.id.iv_clear));
        assertEquals("", ((EditText) view(R.id.et_account)).getText().toString());
        assertEquals(View.GONE, view(R.id.iv_clear).getVisibility());
    }

    @Test
    public void phoneLoginChecksThePhoneAndTheCodeThenOpensTheList() throws Exception {
        click(view(R.id.tv_change));
        assertTrue(top() instanceof LoginPhoneFragment);
        TextView getCode = (TextView) view(R.id.tv_code);

        click(getCode);
        // An empty number and a too short one each give their own error string, and no code is
        // sent.
        assertEquals(activity.getString(R.string.error_invalid_phone_empty), ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "12345");
        click(getCode);
        assertEquals(activity.getString(R.string.error_invalid_phone), ShadowToast.getTextOfLatestToast());

        // The number is 139 followed by eight digits from nanoTime, zero padded. For example, a
        // remainder of 12345 gives 13900012345, so the number varies from run to run.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        type(R.id.et_phone, phone);
        click(getCode);
        waitFor("the countdown", () -> !getCode.isEnabled());
        // Two more seconds on the main looper let the countdown run, after which the button's
        // label must start with the resend prefix.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(getCode.getText().toString().startsWith("重新发送"));
        String code = smsCode(phone);
        assertNotNull(code);

        // The wrong code is chosen to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(view(R.id.tv_join));
        waitForToast("验证码错误");

        type(R.id.et_code, code);
        click(view(R.id.tv_join));
        waitForMainList();
        // After a phone login, the stored user carries the phone number used.
        assertEquals(phone, UserManger.getUserResponse().getPhone());
        assertTrue(UserManger.JumpNew());
    }

    @Test
    public void privacyPageLoadsFromTheServerAndBackReturns() {
        click(view(R.id.privacy_protocol));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        // The page is built from the server_host string resource, so it follows whatever host the
        // build configures.
        assertEquals("https://" + web.getString(R.string.server_host) + "/files/privacy.html",
                Shadows.shadowOf(webView).getLastLoadedUrl());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
