/*
 * Hosts the login and join-a-broadcast flow as a stack of fragments, starting from the chooser
 * fragment added in initView. Each inner listener class receives one fragment's clicks and either
 * adds the next fragment or hides its own, keeping the live instance in a field so its back
 * handler can reach it. Joining is gated on camera and microphone permission, and then on which of
 * two results arrives: a base-info object leads to a live-info request and NewBroadcastActivity,
 * while a join response opens BroadcastActivity directly. Account or phone login ends by finishing
 * this activity and opening MainListActivity.
 */
package com.pelvador.vhlive.module.login.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.base.MyApplication;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.module.broadcast.view.BroadcastActivity;
import com.pelvador.vhlive.module.bronew.view.NewBroadcastActivity;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastFragment;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastInfoFragment;
import com.pelvador.vhlive.module.login.view.fragment.LoginAccountFragment;
import com.pelvador.vhlive.module.login.view.fragment.LoginChooseFragment;
import com.pelvador.vhlive.module.login.view.fragment.LoginPhoneFragment;
import com.pelvador.vhlive.module.main.view.MainListActivity;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarBaseInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;

/**
 * 登录代框架
 */
public class LoginActivity extends BaseActivity {
    /**
     * Current fragment of each step; the click listeners read these fields to hide the step they
     * belong to, and the join-related ones are reset to null once hidden.
     */
    private LoginAccountFragment loginAccountFragment;
    private LoginPhoneFragment loginPhoneFragment;
    private JoinBroadcastFragment joinBroadcastFragment;
    private JoinBroadcastInfoFragment joinBroadcastInfoFragment;
    private LoginChooseFragment loginChooseFragment;
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult, so the
     * result can be matched to the camera and microphone request.
     */
    private static final int REQUEST_PUSH = 0;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    /**
     * Marked for API 23 because getPushPermission uses the Activity checkSelfPermission and
     * requestPermissions methods added there. The prompt is raised here only to ask early; the
     * boolean result is ignored and the chooser fragment is added either way.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView() {
        getPushPermission();
        loginChooseFragment = new LoginChooseFragment();
        // Without this listener the chooser's join and login taps would not reach
        // ChooseLoginLister.
        loginChooseFragment.setChooseLoginClickLister(new ChooseLoginLister());
        addFragment(loginChooseFragment);

    }

    /**
     * Returns true only when CAMERA and RECORD_AUDIO are both already granted. If either is
     * missing it asks for both together and returns false; the answer arrives later in
     * onRequestPermissionsResult, so the user has to tap again after granting.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean getPushPermission() {
        if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    REQUEST_PUSH);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PUSH) {
            // Anything but exactly two granted results shows the warning toast: a camera grant
            // with a microphone denial gives {GRANTED, DENIED} and fails the second check, and an
            // empty array from a dismissed dialog fails the length check.
            if ((grantResults.length != 2) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)||(grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                baseShowToast("未获取到音视频设备权限，请前往获取权限");
            }
        }
    }

    /**
     * Handles the chooser's two buttons: joining a broadcast, which needs camera and microphone
     * access, and account login, which does not.
     */
    class ChooseLoginLister implements LoginChooseFragment.ChooseLoginClickLister {

        @Override
        public void join() {
            // While permission is still missing this call only raises the system prompt, and no
            // fragment is added.
            if (getPushPermission()) {
                joinBroadcastFragment = new JoinBroadcastFragment();

                addFragment(joinBroadcastFragment);
                // The listener is attached after addFragment; the fragment reads it only on user
                // taps and back presses, so setting it afterwards still works.
                joinBroadcastFragment.setJoinBroadClickLister(new JoinBroadLister());
            }
        }

        @Override
        public void login() {
            loginAccountFragment = new LoginAccountFragment();
            addFragment(loginAccountFragment);
            loginAccountFragment.setLoginAccountClickLister(new LoginAccountLister());
        }
    }


    /**
     * Receives the account login fragment's back, switch and confirm actions; switching opens the
     * phone login fragment with its own anonymous listener.
     */
    class LoginAccountLister implements LoginAccountFragment.LoginAccountClickLister {
        @Override
        public void back() {
            if (loginAccountFragment != null) {
                hintFragment(loginAccountFragment);
            }
        }

        @Override
        public void change() {
            loginPhoneFragment = new LoginPhoneFragment();
            addFragment(loginPhoneFragment);
            // In the phone login fragment both back and change hide it, revealing the account
            // fragment beneath; confirming leaves login the same way account login does.
            loginPhoneFragment.setLoginPhoneClickLister(new LoginPhoneFragment.LoginPhoneClickLister() {
                @Override
                public void back() {
                    if (loginPhoneFragment != null) {
                        hintFragment(loginPhoneFragment);
                    }
                }

                @Override
                public void change() {
                    if (loginPhoneFragment != null) {
                        hintFragment(loginPhoneFragment);
                    }
                }

                @Override
                public void sure() {
                    finish();
                    MainListActivity.startActivity(mContext);
                }
            });
        }

        @Override
        public void sure() {
            // Finishing first removes the login screens, so back from MainListActivity does not
            // return here.
            finish();
            MainListActivity.startActivity(mContext);
        }
    }


    /**
     * Receives the join fragment's result and stacks the info fragment that shows the webinar
     * before the user confirms entry.
     */
    class JoinBroadLister implements JoinBroadcastFragment.JoinBroadClickLister {
        @Override
        public void back() {
            if (joinBroadcastFragment != null) {
                hintFragment(joinBroadcastFragment);
                // Nulled so the null check above stops a repeated back from hiding the same
                // fragment again.
                joinBroadcastFragment = null;
            }
        }

        @Override
        public void sure(
                final BroadcastInfoResponse joinInfoResponse, final WebinarBaseInfoData webinarBaseInfoData
        ) {
            // JoinBroadcastFragment passes exactly one non-null argument: the base info from the
            // guestJoinWebinar path, or the response from the presenter fallback. Base info is
            // checked first, so it would win if both were given.
            if (webinarBaseInfoData != null) {
                joinBroadcastInfoFragment = new JoinBroadcastInfoFragment(webinarBaseInfoData);
            } else {
                if (joinInfoResponse != null) {
                    joinBroadcastInfoFragment = new JoinBroadcastInfoFragment(joinInfoResponse);
                }
            }
            addFragment(joinBroadcastInfoFragment);
            joinBroadcastInfoFragment
                    .setJoinBroadcastInfoClickLister(new JoinBroadcastInfoFragment.JoinBroadcastInfoClickLister() {
                        @Override
                        public void back() {
                            hintFragment(joinBroadcastInfoFragment);
                            joinBroadcastInfoFragment = null;
                        }

                        //加入活动
                        @Override
                        public void sure() {
                            // Posting to the UI thread makes the toasts, activity starts and
                            // fragment hiding below run on the main thread whichever thread calls
                            // sure. The progress shown by the info fragment's join tap is hidden
                            // first.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadProgress();
                                    if (webinarBaseInfoData != null) {
                                        // While MyApplication.rollBack is true the base-info path
                                        // stops with a toast; the return also skips the hiding at
                                        // the end, so the info fragment stays on screen.
                                        if (MyApplication.rollBack) {
                                            Toast.makeText(
                                                    LoginActivity.this,
                                                    "服务器维护中",
                                                    Toast.LENGTH_SHORT
                                            ).show();
                                            return;
                                        }
                                        // Fetches the full live info with the webinar id and the
                                        // live token that JoinBroadcastFragment saved after
                                        // guestJoinWebinar succeeded; the answer arrives later in
                                        // the callback below.
                                        ActivityNetworkRequest.getLiveInfo(
                                                webinarBaseInfoData.id, UserManger.getLiveToken(mContext),
                                                "", "", new CallBack<WebinarInfoData>() {
                                                    @Override
                                                    public void onSuccess(WebinarInfoData webinarInfoData) {
                                                        hideLoadProgress();
                                                        // The data is accepted when either its webinar or
                                                        // its interact part is present; the SDK user is then
                                                        // built from its join info before
                                                        // NewBroadcastActivity opens with it.
                                                        if (webinarInfoData != null && (webinarInfoData.webinar != null || webinarInfoData.interact != null)) {
                                                            VssSdk.getInstance().setUserInfo(
                                                                    new UserInfoData(
                                                                            webinarInfoData.getJoin_info().getThird_party_user_id(),
                                                                            webinarInfoData.getJoin_info().getNickname(),
                                                                            webinarInfoData.getJoin_info().getAvata(), "4", "1", "1", "0"
                                                                    )
                                                            );
                                                            NewBroadcastActivity.startActivity(
                                                                    mContext, true, webinarInfoData
                                                            );
                                                        } else {
                                                            Toast.makeText(
                                                                    LoginActivity.this,
                                                                    "error data",
                                                                    Toast.LENGTH_SHORT
                                                            ).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int error, String msg) {
                                                        hideLoadProgress();
                                                        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }
                                        );
                                    } else {
                                        // On the fallback path no further request is made: the SDK
                                        // user comes from the response's visit_people fields and
                                        // BroadcastActivity opens directly.
                                        if (joinInfoResponse != null) {
                                            VssSdk.getInstance().setUserInfo(
                                                    new UserInfoData(
                                                            joinInfoResponse.getVisit_people_id(),
                                                            joinInfoResponse.getVisit_people_nick(),
                                                            joinInfoResponse.getVisit_people_icon(),
                                                            "4",
                                                            "1",
                                                            "1",
                                                            "0"
                                                    )
                                            );
                                            BroadcastActivity.startActivity(mContext, true, joinInfoResponse);
                                        }
                                    }
                                    // Runs right after the live-info request is issued, not after
                                    // its answer, so the info fragment is hidden and dropped while
                                    // that request is still pending.
                                    hintFragment(joinBroadcastInfoFragment);
                                    joinBroadcastInfoFragment = null;
                                }
                            });
                        }
                    });
        }
    }
}
