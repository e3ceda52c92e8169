/*
 * Collects a webinar id, a command sent as the password, and a display name, prefilled from values
 * stored by UserManger, and enables the join button only while all three are non-blank. Tapping
 * join calls guestJoinWebinar; on success it stores the visitor id, live token and entered values,
 * fetches the webinar base info and hands it to the listener. If that call fails with
 * ERROR_CODE_OLD_H5 it falls back to GuestJoinPresent, whose result comes back through
 * guestJoinFinish and reaches the listener as a BroadcastInfoResponse instead. The host's listener
 * decides what back and a successful join do.
 */
package com.pelvador.vhlive.module.login.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseFragment;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.module.login.present.GuestJoinPresent;
import com.pelvador.vhlive.module.login.present.IJoinContract;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.api.CoreApiConstant;
import com.pelvador.vhss.data.GuestJoinInfoData;
import com.pelvador.vhss.data.WebinarBaseInfoData;
import com.pelvador.vhss.network.ActivityNetworkRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 加入直播
 */
public class JoinBroadcastFragment extends BaseFragment implements IJoinContract.IJoinView {
    /**
     * Id, name and command inputs; each watcher below reads the other two, and the click handler
     * reads them again at tap time rather than caching values.
     */
    private EditText etId, etName, etCommand;
    private JoinBroadClickLister joinBroadClickLister;
    /**
     * Presenter used only for the ERROR_CODE_OLD_H5 fallback; it is created at the end of
     * onCreateView, before any click can reach it.
     */
    private IJoinContract.IJoinPresent present;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState
    ) {
        final View rootView = inflater.inflate(R.layout.fragment_join_broadcast, container, false);
        etId = rootView.findViewById(R.id.et_id);
        etName = rootView.findViewById(R.id.et_name);
        etCommand = rootView.findViewById(R.id.et_command);
        etId.setText(UserManger.getCode1(mContext));
        etCommand.setText(UserManger.getCode2(mContext));
        etName.setText(UserManger.getCodeName(mContext));
        // Enables join when all three stored values are non-empty; otherwise the button keeps its
        // layout state until a watcher updates it.
        if (!TextUtils.isEmpty(UserManger.getCode1(mContext)) &&
                !TextUtils.isEmpty(UserManger.getCode2(mContext)) &&
                !TextUtils.isEmpty(UserManger.getCodeName(mContext))) {
            rootView.findViewById(R.id.tv_join).setEnabled(true);
        }
        // 返回
        rootView.findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (joinBroadClickLister != null) {
                    joinBroadClickLister.back();
                }
            }
        });
        // The three watchers share one rule: join is enabled only when the edited field and both
        // other fields are non-empty after trimming. For example, with id and name filled, typing
        // only spaces into the command leaves the button disabled, because the trimmed text is
        // empty.
        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    rootView.findViewById(R.id.tv_join).setEnabled(false);
                } else {
                    if (!TextUtils.isEmpty(etName.getText().toString().trim()) && !TextUtils.isEmpty(
                            etCommand.getText()
                                    .toString()
                                    .trim()
                    )) {
                        rootView.findViewById(R.id.tv_join).setEnabled(true);
                    } else {
                        rootView.findViewById(R.id.tv_join).setEnabled(false);
                    }
                }
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    rootView.findViewById(R.id.tv_join).setEnabled(false);
                } else {
                    if (!TextUtils.isEmpty(etId.getText().toString().trim()) && !TextUtils.isEmpty(etCommand.getText()
                            .toString()
                            .trim())) {
                        rootView.findViewById(R.id.tv_join).setEnabled(true);
                    } else {
                        rootView.findViewById(R.id.tv_join).setEnabled(false);
                    }
                }
            }
        });
        etCommand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    rootView.findViewById(R.id.tv_join).setEnabled(false);
                } else {
                    if (!TextUtils.isEmpty(etName.getText().toString().trim()) && !TextUtils.isEmpty(etId.getText()
                            .toString()
                            .trim())) {
                        rootView.findViewById(R.id.tv_join).setEnabled(true);
                    } else {
                        rootView.findViewById(R.id.tv_join).setEnabled(false);
                    }
                }
            }
        });

        rootView.findViewById(R.id.tv_join).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The progress stays visible across both requests and the fallback; each success
                // or error path ends it, either directly or through showToast.
                showLoadProgress();
                ActivityNetworkRequest.guestJoinWebinar(
                        etId.getText().toString().trim(), etCommand.getText().toString().trim(),
                        etName.getText().toString().trim(), "2",// 游客
                        UserManger.getVisitorId(mContext), new CallBack<GuestJoinInfoData>() {
                            @Override
                            public void onSuccess(GuestJoinInfoData guestJoinInfoData) {
                                // An empty visitor id in the reply keeps the stored one, while the
                                // live token is always overwritten; LoginActivity later reads that
                                // token for its live-info request.
                                if (!TextUtils.isEmpty(guestJoinInfoData.visitor_id)) {
                                    UserManger.setVisitorId(guestJoinInfoData.visitor_id, mContext);
                                }
                                UserManger.setLiveToken(guestJoinInfoData.live_token, mContext);
                                // Stores the entered values so the next visit prefills them; the
                                // name is stored untrimmed, unlike the id and command.
                                UserManger.saveToCode(
                                        etId.getText()
                                                .toString()
                                                .trim(),
                                        etCommand.getText().toString().trim(),
                                        etName.getText().toString(),
                                        mContext
                                );
                                // The second request uses the trimmed id; its result goes to the
                                // listener as the base-info argument with a null response.
                                ActivityNetworkRequest.getWebinarBaseInfo(
                                        etId.getText().toString().trim(), "1",
                                        new CallBack<WebinarBaseInfoData>() {
                                            @Override
                                            public void onSuccess(final WebinarBaseInfoData baseInfoData) {
                                                hideLoadProgress();
                                                if (baseInfoData == null) {
                                                    showToast("error data");
                                                } else {
                                                    if (joinBroadClickLister != null) {
                                                        joinBroadClickLister.sure(null, baseInfoData);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(int error, String msg) {
                                                hideLoadProgress();
                                                showToast(msg);
                                            }
                                        }
                                );
                            }

                            @Override
                            public void onError(int error, String msg) {
                                // ERROR_CODE_OLD_H5 switches to the presenter with the same
                                // trimmed inputs, and the progress is left visible here;
                                // guestJoinFinish and showToast, this view's callback methods,
                                // both hide it.
                                if (error == CoreApiConstant.ERROR_CODE_OLD_H5) {
                                    present.guestJoin(
                                            joinParams(
                                                    etId.getText().toString().trim(),
                                                    etName.getText().toString().trim(),
                                                    etCommand.getText().toString().trim()
                                            )
                                    );
                                } else {
                                    showToast(msg);
                                    hideLoadProgress();
                                }
                            }
                        }
                );
            }
        });

        present = new GuestJoinPresent(this);

        return rootView;
    }

    /**
     * Consumes the back press by returning true and lets the listener act, which in LoginActivity
     * hides this fragment.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (joinBroadClickLister != null) {
            joinBroadClickLister.back();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any progress still showing when the fragment resumes.
        hideLoadProgress();
    }

    /**
     * Builds the fallback request parameters: webinar_id, name and password always, and
     * guest_token only when a non-empty guest code is stored, such as one saved by
     * guestJoinFinish.
     */
    private Map<String, String> joinParams(String id, String name, String pwd) {

        Map<String, String> params = new HashMap<>();
        params.put("webinar_id", id);
        params.put("name", name);
        params.put("password", pwd);
        if (!TextUtils.isEmpty(UserManger.getGuestCode(mContext))) {
            params.put("guest_token", UserManger.getGuestCode(mContext));
        }
        return params;
    }

    /**
     * Result of the presenter fallback. A null response only hides the progress; otherwise a
     * non-empty guest token is kept for the next joinParams call, the inputs are stored, and the
     * listener receives the response with null base info.
     */
    @Override
    public void guestJoinFinish(BroadcastInfoResponse joinInfoResponse) {
        hideLoadProgress();
        if (joinInfoResponse != null) {
            if (!TextUtils.isEmpty(joinInfoResponse.getGuest_token())) {
                UserManger.setGuestCode(joinInfoResponse.getGuest_token(), mContext);
            }
            UserManger.saveToCode(
                    etId.getText().toString().trim(), etCommand.getText().toString().trim(),
                    etName.getText().toString(), mContext
            );
            if (joinBroadClickLister != null) {
                joinBroadClickLister.sure(joinInfoResponse, null);
            }
        }
    }

    public void setJoinBroadClickLister(JoinBroadClickLister joinBroadClickLister) {
        this.joinBroadClickLister = joinBroadClickLister;
    }

    public interface JoinBroadClickLister {
        void back();

        void sure(BroadcastInfoResponse joinInfoResponse, WebinarBaseInfoData webinarBaseInfoData);
    }

    /**
     * Every toast shown through this view also hides the load progress, so an error path can end
     * the loading state with one call.
     */
    @Override
    public void showToast(String msg) {
        hideLoadProgress();
        baseShowToast(msg);
    }
}
