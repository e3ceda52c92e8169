/*
 * Shows a phone-number login form where the user first requests a verification code and then logs
 * in with the number and that code. Tapping tv_code runs attemptGetCode, which checks the number
 * against mPhoneRegex and, if it passes, calls UserNetworkRequest.sendCode. A successful send
 * starts a 60-second GetCodeCount that keeps tv_code disabled and shows the seconds remaining.
 * tv_join is enabled only while both fields are non-blank; it sends the trimmed phone and code to
 * UserNetworkRequest.login, saves a UserResponse through UserManger on success and then calls
 * sure. The timer in mCount is cancelled in onDestroy.
 */
package com.pelvador.vhlive.module.login.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseFragment;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.UserResponse;
import com.pelvador.vhlive.module.login.view.WebActivity;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.VhssUserInfoData;
import com.pelvador.vhss.network.UserNetworkRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginPhoneFragment extends BaseFragment {
    /**
     * Null until setLoginPhoneClickLister is called, and every use checks it.
     */
    private LoginPhoneClickLister loginPhoneClickLister;
    private EditText etPhone, etCode;
    private ImageView ivClear;
    private TextView tvCode;
    /**
     * Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
     * example, 13812345678 matches, 12812345678 fails on its second digit, and 1381234567 fails
     * because it has only ten digits.
     */
    private static final String mPhoneRegex = "^(1[3-9])\\d{9}$";

    public void setLoginPhoneClickLister(LoginPhoneClickLister listener) {
        loginPhoneClickLister = listener;
    }



    private Map<String, String> loginParams(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        return params;
    }

    private Map<String, String> verificationCodeParams(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_phone, container, false);
        etPhone = view.findViewById(R.id.et_phone);
        etCode = view.findViewById(R.id.et_code);
        ivClear = view.findViewById(R.id.iv_clear);
        tvCode = view.findViewById(R.id.tv_code);
        ivClear.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                etPhone.setText("");
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
                //输入前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入中
            }

            // Hides the clear icon when the phone field is blank and enables tv_join only when
            // both phone and code are non-blank after trimming; for example, phone "138" with an
            // empty code keeps the button disabled. The number's format is checked only when a
            // code is requested, not here.
            @Override
            public void afterTextChanged(Editable s) {
                //输入完毕
                if (TextUtils.isEmpty(s.toString().trim())) {
                    ivClear.setVisibility(View.GONE);
                    view.findViewById(R.id.tv_join).setEnabled(false);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(etCode.getText().toString().trim())) {
                        view.findViewById(R.id.tv_join).setEnabled(false);
                    } else {
                        view.findViewById(R.id.tv_join).setEnabled(true);
                    }
                }
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
                //输入前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入中
            }

            // Applies the same both-non-blank rule from the code field, so editing either field
            // updates the button.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    view.findViewById(R.id.tv_join).setEnabled(false);
                } else {
                    if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                        view.findViewById(R.id.tv_join).setEnabled(false);
                    } else {
                        view.findViewById(R.id.tv_join).setEnabled(true);
                    }
                }
            }
        });
        // Unlike the account form's back button, this one leaves both fields as they are.
        view.findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (loginPhoneClickLister != null) {
                    loginPhoneClickLister.back();
                }
            }
        });
        view.findViewById(R.id.privacy_protocol).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebActivity.startActivity(mContext);
            }
        });
        view.findViewById(R.id.tv_join).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showLoadProgress();
                // The phone and the code are both trimmed. The second argument is empty here; it
                // is the slot the account form fills with its password.
                UserNetworkRequest.login(etPhone.getText().toString().trim(), "",etCode.getText().toString().trim(), new CallBack<VhssUserInfoData>() {
                    @Override
                    public void onSuccess(VhssUserInfoData result) {
                        hideLoadProgress();
                        UserResponse userResponse = new UserResponse();
                        userResponse.setAvatar(result.avatar);
                        userResponse.setToken(result.o_token);
                        userResponse.setnick_name(result.nick_name);
                        userResponse.setUser_id(result.user_id);
                        userResponse.setPhone(result.phone);
                        userResponse.setIs_jump_hd(result.is_jump_hd);
                        // The new-registration flag is not stored here.
                        UserManger.saveToLocal(userResponse,mContext);
                        if (loginPhoneClickLister != null) {
                            loginPhoneClickLister.sure();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoadProgress();
                        showToast(msg);
                    }
                });
            }
        });
        view.findViewById(R.id.tv_change).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (loginPhoneClickLister != null) {
                    loginPhoneClickLister.change();
                }
            }
        });
        // Each tap requests a code; the countdown started on success keeps this button disabled
        // until the countdown finishes.
        tvCode.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                attemptGetCode();
            }
        });
        return view;
    }
    /**
     * Returns false for an empty number or one that does not match the pattern. When showError is
     * true it also shows the matching toast and hides the loader. Nothing is trimmed here, so "
     * 13812345678" fails the pattern.
     */
    private boolean isPhoneValid(String phone, boolean showError) {
        if (TextUtils.isEmpty(phone)) {
            if(showError){
                showToast(getString(R.string.error_invalid_phone_empty));
                hideLoadProgress();
            }
            return false;
        }
        Pattern pattern = Pattern.compile(mPhoneRegex);
        Matcher matcher = pattern.matcher(phone);
        if (!matcher.matches()) {
            if(showError){
                showToast(getString(R.string.error_invalid_phone));
                hideLoadProgress();
            }
            return false;
        }
        return true;
    }
    /**
     * Shows the loader first. An invalid number hides it again through isPhoneValid's error path
     * and moves focus back to the phone field, while a valid number sends the code request. The
     * untrimmed text is used here, unlike in the login call.
     */
    private void attemptGetCode() {
        showLoadProgress();
        String code = "1";
        String phone = etPhone.getText().toString();
        if (isPhoneValid(phone,true)) {
            UserNetworkRequest.sendCode(code,phone, new CallBack() {
                @Override
                public void onSuccess(Object result) {
                    hideLoadProgress();
                    startCountDown();
                }

                @Override
                public void onError(int code, String msg) {
                    hideLoadProgress();
                    showToast(msg);
                }
            });
            showLoadProgress();
        } else {
            etPhone.requestFocus();
        }
    }
    /**
     * Disables tv_code and builds the timer only on first use, at 60 000 ms in total with 1 000 ms
     * ticks. Later successful sends restart that same instance.
     */
    private void startCountDown() {
        tvCode.setEnabled(false);
        if (mCount == null) {
            mCount = new GetCodeCount(1000 * 60, 1000);
        }
        mCount.start();

    }

    /**
     * Created lazily in startCountDown, so it stays null until a code has been sent successfully;
     * it is cancelled in onDestroy.
     */
    private GetCodeCount mCount;

    public void showToast(String msg) {
        hideLoadProgress();
        baseShowToast(msg);
    }
    @Override
    public void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep writing to tvCode after the
        // fragment is destroyed.
        if(mCount!=null){
            mCount.cancel();
        }
        super.onDestroy();
    }
    @Override
    public boolean onBackPressedSupport() {
        if (loginPhoneClickLister != null) {
            loginPhoneClickLister.back();
        }
        return true;
    }
    /**
     * Declared as an inner, non-static class so its callbacks can reach tvCode in the enclosing
     * fragment.
     */
    class GetCodeCount extends CountDownTimer {
        GetCodeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Re-disables the button on every tick. The label shows whole seconds by integer
            // division, so 59 999 ms shows 59. onFinish then enables the button again and sets its
            // idle label.
            tvCode.setEnabled(false);
            tvCode.setText(String.format("重新发送（%ss）", millisUntilFinished / 1000 + ""));
        }
        @Override
        public void onFinish() {
            tvCode.setEnabled(true);
            tvCode.setText("获取验证码");
        }
    }

    /**
     * sure follows a saved login, change comes from tv_change, and back comes from iv_back or the
     * back key.
     */
    public interface LoginPhoneClickLister {
        void sure();
        void change();
        void back();
    }
}
