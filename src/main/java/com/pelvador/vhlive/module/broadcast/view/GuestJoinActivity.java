/*
 * Runs a guest's join flow through two stacked fragments. The join fragment collects the input,
 * and its confirm callback adds an info fragment. The info fragment's confirm then sets the VSS
 * SDK user and opens a broadcast screen. When webinar base info is present, live info is fetched
 * with the stored live token and NewBroadcastActivity opens; otherwise the visitor fields of the
 * BroadcastInfoResponse set the user and BroadcastActivity opens. Back on the join fragment ends
 * the activity, while back on the info fragment only hides it. The contract's view callbacks are
 * empty, so the flow runs through the fragment listeners only.
 */
package com.pelvador.vhlive.module.broadcast.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.base.MyApplication;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.module.bronew.view.NewBroadcastActivity;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.WebinarBaseInfoData;
import com.pelvador.vhss.data.WebinarInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;
import com.pelvador.vhlive.module.login.present.IJoinContract;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastFragment;
import com.pelvador.vhlive.module.login.view.fragment.JoinBroadcastInfoFragment;

import pelvador.com.vss.VssSdk;
import pelvador.com.vss.data.UserInfoData;

public class GuestJoinActivity extends BaseActivity implements IJoinContract.IJoinView {

    private JoinBroadcastFragment joinBroadcastFragment;
    private JoinBroadcastInfoFragment joinBroadcastInfoFragment;

    /**
     * Plain launcher with no extras, since the screen reads nothing from its intent.
     */
    public static void startActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, GuestJoinActivity.class));
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears any loading indicator each time the activity comes to the front, for example on
        // returning from a broadcast screen.
        hideLoadProgress();
    }

    @Override
    protected void setContentView(Bundle savedInstanceState){
        setContentView(R.layout.activity_guest_join_activity);
        joinBroadcastFragment = new JoinBroadcastFragment();
        // The join fragment is added inside this setContentView hook, and the listener attached
        // next is its only link to the rest of the flow.
        addFragment(joinBroadcastFragment);
        joinBroadcastFragment.setJoinBroadClickLister(new JoinBroadLister());

    }

    @Override
    protected void initView() {

    }

    /**
     * 加入直播后返回的信息
     */
    @Override
    public void guestJoinFinish(BroadcastInfoResponse joinInfoResponse) {

    }

    @Override
    public void showToast(String text) {

    }

    /**
     * A new-version webinar's room, entered with the guest's live token, as the main join does.
     */
    private void enterNewRoom(String webinarId) {
        // The rollBack flag stops entry with a maintenance toast before any network request is
        // made.
        if (MyApplication.rollBack) {
            baseShowToast("服务器维护中");
            return;
        }
        ActivityNetworkRequest.getLiveInfo(webinarId, UserManger.getLiveToken(mContext), "", "", new CallBack<WebinarInfoData>() {
            @Override
            public void onSuccess(WebinarInfoData data) {
                // The SDK user is set from join_info before the new activity starts, so the room
                // opens with that identity.
                VssSdk.getInstance().setUserInfo(new UserInfoData(data.getJoin_info().getThird_party_user_id(), data.getJoin_info().getNickname(), data.getJoin_info().getAvata(), "4", "1", "1", "0"));
                NewBroadcastActivity.startActivity(mContext, true, data);
            }

            @Override
            public void onError(int errNo, String msg) {
                // By the time this runs, the info fragment is already hidden, because sure() hides
                // it right after starting the request, which leaves the guest on the join
                // fragment.
                baseShowToast(msg);
            }
        });
    }

    class JoinBroadLister implements JoinBroadcastFragment.JoinBroadClickLister {

        @Override
        public void back() {
            // Back on the first step ends the whole screen.
            finish();
        }

        @Override
        public void sure(final BroadcastInfoResponse joinInfoResponse, final WebinarBaseInfoData webinarBaseInfoData) {
            // Each confirmed join adds a new info fragment; the field holds only the latest one
            // and is cleared to null whenever it is hidden. A new-version webinar comes as its
            // base info alone.
            joinBroadcastInfoFragment = webinarBaseInfoData != null ? new JoinBroadcastInfoFragment(webinarBaseInfoData)
                    : new JoinBroadcastInfoFragment(joinInfoResponse);
            addFragment(joinBroadcastInfoFragment);
            joinBroadcastInfoFragment.setJoinBroadcastInfoClickLister(new JoinBroadcastInfoFragment.JoinBroadcastInfoClickLister() {
                @Override
                public void back() {
                    // Hides only the info fragment, so the join fragment stays visible for another
                    // attempt.
                    hintFragment(joinBroadcastInfoFragment);
                    joinBroadcastInfoFragment = null;
                }

                @Override
                public void sure() {
                    // The work is posted to the UI thread because it touches fragments, shows
                    // toasts and starts activities.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadProgress();
                            if (webinarBaseInfoData != null) {
                                enterNewRoom(webinarBaseInfoData.id);
                            } else {
                                // The older route takes the identity from the response's visitor
                                // fields instead of a fetched join_info.
                                VssSdk.getInstance().setUserInfo(new UserInfoData(joinInfoResponse.getVisit_people_id(), joinInfoResponse.getVisit_people_nick(), joinInfoResponse.getVisit_people_icon(), "4", "3", "1", "0"));
                                BroadcastActivity.startActivity(mContext, true, joinInfoResponse);
                            }
                            // The info fragment is hidden on both routes as soon as the launch or
                            // request starts, whether or not the new-version request later
                            // succeeds.
                            hintFragment(joinBroadcastInfoFragment);
                            joinBroadcastInfoFragment = null;
                        }
                    });
                }
            });
        }
    }
}
