/*
 * Checks LoginActivity's fragment navigation under Robolectric, with no server involved. The first
 * test grants camera and audio, then moves from the choice screen to the join form and back, and
 * to the account login and back. A last back press finishes the activity. The second test feeds a
 * permission result in which one of the two is denied, and expects the refusal toast while tv_join
 * stays on the choice screen. Unlike the other suites, click() here drains the main looper without
 * first advancing its clock.
 */
package com.pelvador.vhlive.module.login.view;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;


import com.pelvador.vhlive.R;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastFragment;
import com.pelvador.vhlive.module.login.view.fragment.LoginAccountFragment;
import com.pelvador.vhlive.module.login.view.fragment.LoginChooseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The newest fragment is the last in the manager's list; an empty list would throw.
     */
    private static Fragment top(LoginActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void choiceOpensJoinAndLoginAndBackReturns() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();

        click(activity.findViewById(R.id.tv_join));
        assertTrue(top(activity) instanceof JoinBroadcastFragment);
        activity.onBackPressed();
        assertTrue(top(activity) instanceof LoginChooseFragment);

        click(activity.findViewById(R.id.tv_login));
        assertTrue(top(activity) instanceof LoginAccountFragment);
        click(top(activity).getView().findViewById(R.id.iv_back));
        assertTrue(top(activity) instanceof LoginChooseFragment);
        // Leaving the account login through iv_back must remove its fragment, not only show the
        // choice screen again.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsShowTheToastAndJoinStaysClosed() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Result 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, so only RECORD_AUDIO is
        // refused, and that alone is enough to show the toast.
        activity.onRequestPermissionsResult(0,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new int[]{0, -1});
        assertEquals("未获取到音视频设备权限，请前往获取权限", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.tv_join));
        assertTrue(top(activity) instanceof LoginChooseFragment);
        assertFalse(activity.isFinishing());
    }
}
