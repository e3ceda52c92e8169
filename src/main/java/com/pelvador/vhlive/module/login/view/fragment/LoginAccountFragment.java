/*
 * Shows an account-and-password login form and sends the trimmed account and the password, as
 * typed, to UserNetworkRequest.login. Both text watchers apply one rule: the join button is
 * enabled only while both fields hold non-blank text. On success the returned user data is copied
 * into a UserResponse and saved through UserManger.saveToLocal, and then the host's sure callback
 * runs; on error the message is shown as a toast. The host must call setLoginAccountClickLister to
 * receive sure, change and back, and every call site checks for null. The password toggle and the
 * clear icon act only on the edit fields.
 */
package com.pelvador.vhlive.module.login.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseFragment;
import com.pelvador.vhlive.base.UserManger;
import com.pelvador.vhlive.data.UserResponse;
import com.pelvador.vhlive.module.login.view.WebActivity;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.data.VhssUserInfoData;
import com.pelvador.vhss.network.UserNetworkRequest;

public class LoginAccountFragment extends BaseFragment {
    private EditText etAccount, etCode;
    /**
     * Records whether the password is shown as plain text; it starts false to match the masked
     * field and is flipped after each toggle.
     */
    private boolean showPassword = false;
    private ImageView ivClear, ivPassword;
    /**
     * Set by the host through setLoginAccountClickLister; it may be null, so each use is guarded.
     */
    private LoginAccountClickLister loginAccountClickLister;
    public void setLoginAccountClickLister(LoginAccountClickLister listener) {
        loginAccountClickLister = listener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_account, container, false);
        etAccount = view.findViewById(R.id.et_account);
        etCode = view.findViewById(R.id.et_password);
        ivClear = view.findViewById(R.id.iv_clear);
        ivPassword = view.findViewById(R.id.iv_password);
        // Clears both fields before handing control back to the host; with no listener set, the
        // tap changes nothing at all.
        view.findViewById(R.id.iv_back).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(loginAccountClickLister != null){
                    etAccount.setText("");
                    etCode.setText("");
                    loginAccountClickLister.back();
                }
            }
        });
        ivPassword.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Example: the first tap sees false, switches the field to plain text with the
                // "on" icon and sets the flag to true; the next tap masks the text again and
                // restores the "off" icon.
                if (showPassword) {
                    etCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivPassword.setBackgroundResource(R.drawable.svg_ic_password_off);
                } else {
                    etCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivPassword.setBackgroundResource(R.drawable.svg_ic_password_on);
                }
                showPassword = !showPassword;
                // Puts the cursor back at the end of the text after the transformation is swapped,
                // so typing continues after the last character.
                etCode.setSelection(etCode.getText().length());
            }
        });
        ivClear.setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                etAccount.setText("");
            }
        });
        view.findViewById(R.id.privacy_protocol).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebActivity.startActivity(mContext);
            }
        });
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows this field alone, but the join button needs both this
                // field and the password to be non-blank after trimming. For example, account
                // "abc" with password "  " leaves the button disabled.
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
        // Applies the same both-non-blank rule from the password side, so editing either field
        // re-evaluates the button.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    view.findViewById(R.id.tv_join).setEnabled(false);
                } else {
                    if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
                        view.findViewById(R.id.tv_join).setEnabled(false);
                    } else {
                        view.findViewById(R.id.tv_join).setEnabled(true);
                    }
                }
            }
        });
        view.findViewById(R.id.tv_join).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The loader is shown before the request and hidden in both callbacks.
                showLoadProgress();
                // Only the account is trimmed; the password is sent as typed. This form fills the
                // second argument and passes an empty third one, while the phone form does the
                // reverse.
                UserNetworkRequest.login(etAccount.getText().toString().trim(),etCode.getText().toString(),"", new CallBack<VhssUserInfoData>() {
                    @Override
                    public void onSuccess(VhssUserInfoData result) {
                        hideLoadProgress();
                        // The user is stored locally before sure is called, so the saved data
                        // already exists when the host reacts.
                        UserResponse userResponse = new UserResponse();
                        userResponse.setPhone(result.phone);
                        userResponse.setToken(result.o_token);
                        userResponse.setnick_name(result.nick_name);
                        userResponse.setUser_id(result.user_id);
                        userResponse.setAvatar(result.avatar);
                        userResponse.setIs_jump_hd(result.is_jump_hd);
                        userResponse.setIs_new_regist(result.is_new_regist);
                        UserManger.saveToLocal(userResponse,mContext);
                        if (loginAccountClickLister != null) {
                            loginAccountClickLister.sure();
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
                if (loginAccountClickLister != null) {
                    loginAccountClickLister.change();
                }
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (loginAccountClickLister != null) {
            loginAccountClickLister.back();
        }
        return true;
    }
    /**
     * Hides any running loader before showing the toast, so the message does not appear over a
     * progress indicator.
     */
    public void showToast(String msg) {
        hideLoadProgress();
        baseShowToast(msg);
    }
    @Override
    public void onDestroy() {
        // Hides the loader so one shown for a pending request is not left up once the fragment is
        // destroyed.
        hideLoadProgress();
        super.onDestroy();
    }
    /**
     * sure fires after a login has been saved, change fires from tv_change, and back fires from
     * iv_back or the back key.
     */
    public interface LoginAccountClickLister {
        void sure();
        void change();
        void back();
    }
}
