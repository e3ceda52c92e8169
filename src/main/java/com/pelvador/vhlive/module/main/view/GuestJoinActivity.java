/*
 * Two-step guest flow for joining a broadcast. A JoinBroadcastFragment comes first; its listener
 * either finishes the activity or adds a JoinBroadcastInfoFragment built from the data that came
 * back. Confirming the info step sets the VssSdk user and opens a player screen.
 * WebinarBaseInfoData goes through getLiveInfo to NewBroadcastActivity, while
 * BroadcastInfoResponse opens BroadcastActivity directly. The info fragment field is set to null
 * whenever that fragment is hidden.
 */
package com.pelvador.vhlive.module.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.base.MyApplication;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.module.broadcast.view.BroadcastActivity;
import com.pelvador.vhlive.module.bronew.view.NewBroadcastActivity;
import com.pelvador.vhlive.module.login.present.IJoinContract;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastFragment;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastInfoFragment;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarBaseInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;

public class GuestJoinActivity extends BaseActivity implements IJoinContract.IJoinView {
    private JoinBroadcastFragment joinBroadcastFragment;
    private JoinBroadcastInfoFragment joinBroadcastInfoFragment;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GuestJoinActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideLoadProgress();
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guest_join_activity);
        joinBroadcastFragment = new JoinBroadcastFragment();
        addFragment(joinBroadcastFragment);
        joinBroadcastFragment.setJoinBroadClickLister(new JoinBroadLister());
    }

    /**
     * Handles the first fragment's two actions: back leaves the activity, and sure moves on to the
     * info step.
     */
    class JoinBroadLister implements JoinBroadcastFragment.JoinBroadClickLister {

        @Override
        public void back() {
            finish();
        }

        @Override
        public void sure(final BroadcastInfoResponse joinInfoResponse, final WebinarBaseInfoData webinarBaseInfoData) {
            // When both arguments are non-null, WebinarBaseInfoData wins here and again in the
            // confirmation below, and the BroadcastInfoResponse is ignored.
            if (webinarBaseInfoData != null) {
                joinBroadcastInfoFragment = new JoinBroadcastInfoFragment(webinarBaseInfoData);
            } else if (joinInfoResponse != null) {
                joinBroadcastInfoFragment = new JoinBroadcastInfoFragment(joinInfoResponse);
            }
            addFragment(joinBroadcastInfoFragment);
            joinBroadcastInfoFragment.setJoinBroadcastInfoClickLister(new JoinBroadcastInfoFragment.JoinBroadcastInfoClickLister() {
                // Backing out of the info step hides that fragment and drops the reference, so the
                // next sure builds a new one.
                @Override
                public void back() {
                    hideLoadProgress();
                    hintFragment(joinBroadcastInfoFragment);
                    joinBroadcastInfoFragment = null;
                }

                @Override
                public void sure() {
                    // The confirmation work is posted with runOnUiThread, so the fragment changes
                    // and activity starts below run on the main thread whichever thread calls
                    // sure.
                    GuestJoinActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadProgress();
                            if (webinarBaseInfoData != null) {
                                // While MyApplication.rollBack is set, the webinar path stops here
                                // with a maintenance toast and returns early, which skips the hide
                                // step at the end, so the info fragment stays visible.
                                if (MyApplication.rollBack) {
                                    showToast("服务器维护中");
                                    return;
                                } else {
                                    ActivityNetworkRequest.getLiveInfo(webinarBaseInfoData.id, UserManger.getLiveToken(mContext), "", "", new CallBack<WebinarInfoData>() {
                                        @Override
                                        public void onSuccess(WebinarInfoData webinarInfoData) {
                                            hideLoadProgress();
                                            // Either webinar or interact data is enough to
                                            // continue. The SDK user then comes from join_info
                                            // (third-party id, nickname and avatar) plus fixed
                                            // string flags.
                                            if (webinarInfoData != null && (webinarInfoData.webinar != null||webinarInfoData.interact!=null)) {
                                                //vss sdk 设置用户
                                                VssSdk.getInstance().setUserInfo(new UserInfoData(webinarInfoData.getJoin_info().getThird_party_user_id(), webinarInfoData.getJoin_info().getNickname(), webinarInfoData.getJoin_info().getAvata(),"4","1", "1", "0"));
                                                NewBroadcastActivity.startActivity(mContext, true, webinarInfoData);
                                            } else {
                                                showToast("error data");
                                            }
                                        }

                                        @Override
                                        public void onError(int errNo, String msg) {
                                            hideLoadProgress();
                                            showToast(msg);
                                        }
                                    });

                                }
                            } else if (joinInfoResponse != null) {
                                //vss sdk 设置用户
                                VssSdk.getInstance().setUserInfo(new UserInfoData(joinInfoResponse.getVisit_people_id(), joinInfoResponse.getVisit_people_nick(), joinInfoResponse.getVisit_people_icon(),"4","1", "1", "0"));
                                // The BroadcastInfoResponse path needs no further request: the SDK
                                // user is taken from the visitor id, nickname and icon with the
                                // same flags, and the screen opens at once.
                                BroadcastActivity.startActivity(mContext, true, joinInfoResponse);
                            }
                            // On the webinar path this runs as soon as getLiveInfo is started, not
                            // when it answers, so the info fragment is already hidden while that
                            // request is pending.
                            hintFragment(joinBroadcastInfoFragment);
                            joinBroadcastInfoFragment = null;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void guestJoinFinish(BroadcastInfoResponse joinInfoBean) {

    }

    @Override
    public void showToast(String mag) {

    }

    @Override
    protected void initView() {

    }
}
