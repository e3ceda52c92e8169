/*
 * Screen for editing a money amount that arrives and leaves in a "money" intent extra. A text
 * watcher limits input as it is typed: at most two decimals, at most 8 characters with a dot or 5
 * without, a lone dot becomes "0." and a leading zero must be followed by a dot. Values over
 * 100000 are cleared. Save and back both run closeActivity, which returns the value with RESULT_OK
 * only when it is not empty and not "0".
 */
package com.pelvador.vhlive.module.broadcast.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvador.vhlive.R;
import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;

public class EditMoneyActivity extends BaseActivity {

    private EditText editText;
    private TextView tvNum;
    /**
     * Maximum number of digits allowed after the decimal point.
     */
    private int digits = 2;

    /**
     * The caller receives the edited amount in onActivityResult under the same "money" key,
     * matched by requestCode.
     */
    public static void startActivityForResult(Activity activity, String money, int requestCode) {
        Intent intent = new Intent(activity, EditMoneyActivity.class);
        intent.putExtra("money", money);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_money);
    }

    @Override
    protected void initView() {
        editText = findViewById(R.id.edit_title);
        tvNum = findViewById(R.id.tv_num);
        String money = getIntent().getStringExtra("money");
        if (!TextUtils.isEmpty(money)) {
            money = money.trim();
            editText.setText(money);
            editText.setSelection(money.length());
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Finishes without setResult, so the caller gets RESULT_CANCELED and no amount.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new OnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                closeActivity();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().contains(".")) {
                    // Example: "12.345" has 6 - 1 - 2 = 3 decimals, which is more than 2, so it is
                    // cut to subSequence(0, 5), giving "12.34". setText runs this watcher again on
                    // the shorter text.
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > digits) {
                        charSequence = charSequence.toString().subSequence(0,
                                charSequence.toString().indexOf(".") + digits + 1);
                        editText.setText(charSequence);
                        editText.setSelection(charSequence.length());
                    }
                    // With a dot the cap is 8 characters, for example "99999.99". "123456.7" also
                    // fits the cap, but afterTextChanged then clears it for being over 100000.
                    if (charSequence.length() > 8) {
                        editText.setText(charSequence.subSequence(0, 8));
                        editText.setSelection(8);
                        baseShowToast("请输入正确的金额");
                        return;
                    }
                } else {
                    // Without a dot the cap is 5 digits, so the largest whole amount is 99999.
                    if (charSequence.length() > 5) {
                        editText.setText(charSequence.subSequence(0, 5));
                        editText.setSelection(5);
                        baseShowToast("请输入正确的金额");
                        return;
                    }
                }
                // A lone "." becomes "0." and the cursor moves to index 2, after the dot.
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    editText.setText(charSequence);
                    editText.setSelection(2);
                }
                // "05" is cut back to "0" with a toast, while "0.5" passes because its second
                // character is the dot.
                if (charSequence.toString().startsWith("0") &&
                        charSequence.toString().trim().length() > 1) {
                    if (!charSequence.toString().substring(1, 2).equals(".")) {
                        editText.setText(charSequence.subSequence(0, 1));
                        editText.setSelection(1);
                        baseShowToast("请输入正确的金额");
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String string = editable.toString().trim();
                    // An empty field or a leading dot is skipped, since such text is either
                    // nothing to check or is being rewritten to "0." above.
                    if (TextUtils.isEmpty(string) || string.startsWith(".")) {
                        return;
                    }
                    // Parse failures land in the empty catch and leave the text unchanged.
                    if (Double.parseDouble(string) > 100000) {
                        baseShowToast("超出最大限额");
                        editText.setText("");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Only the exact string "0" is rejected here, so entries like "0.5" or "12." are returned.
     */
    private void closeActivity() {
        String money = editText.getText().toString().trim();
        if (TextUtils.isEmpty(money)) {
            baseShowToast("金额不能为空");
        } else if (TextUtils.equals("0", money)) {
            baseShowToast("请输入正确的金额");
        } else {
            Intent intent = new Intent();
            intent.putExtra("money", money);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The back press runs the same check as save, so an empty field shows a toast and the screen
     * stays open.
     */
    @Override
    public void onBackPressedClick() {
        closeActivity();
    }
}
