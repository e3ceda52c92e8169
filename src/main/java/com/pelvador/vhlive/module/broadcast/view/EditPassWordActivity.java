/*
 * Lets the user edit a password passed in by the caller and returns the trimmed value as the
 * activity result. The caller's value arrives under "pass", is shown trimmed with the cursor at
 * its end, and a watcher keeps the length counter on the trimmed input. Save and the base-class
 * back hook both go through closeActivity, which refuses blank input and otherwise returns
 * RESULT_OK with "password". The back icon finishes without setting a result.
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

public class EditPassWordActivity extends BaseActivity {

    private EditText editText;
    private TextView tvNum;

    /**
     * The extra key "pass" must match the one read in initView. An empty or null value leaves the
     * field and counter blank.
     */
    public static void startActivityForResult(Activity context, String pass, int requestCode) {
        Intent intent = new Intent(context, EditPassWordActivity.class);
        intent.putExtra("pass", pass);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_password);
    }

    @Override
    protected void initView() {
        editText = findViewById(R.id.edit_title);
        tvNum = findViewById(R.id.tv_num);
        String pass = getIntent().getStringExtra("pass");
        if (!TextUtils.isEmpty(pass)) {
            pass = pass.trim();
            editText.setText(pass);
            // The cursor index comes from the trimmed string, so it never passes the end of the
            // text just set.
            editText.setSelection(pass.length());
            tvNum.setText(String.valueOf(pass.length()));
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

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
        // The watcher is added after the initial setText, so prefilling does not fire it. For "
        // ab " it shows 2, and whitespace-only input clears the counter.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = editText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    tvNum.setText(null);
                } else {
                    tvNum.setText(text.length() + "");
                }
            }
        });
    }

    /**
     * 关闭
     */
    private void closeActivity() {
        // Trimming here means "   " counts as empty, so it gets the toast and the screen does not
        // finish.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            baseShowToast("密码不能为空");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("password", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressedClick() {
        // Back handling is sent through the same check, so it only finishes with a non-blank
        // result.
        closeActivity();
    }

}
