/*
 * Edits a title string for a caller and returns it trimmed, under the "title" extra, as the
 * activity result. The caller's "text" extra is shown untrimmed with the cursor at its end. A
 * watcher recounts the trimmed length on each edit. Save and the base-class back hook both go
 * through closeActivity, which refuses blank input with a toast. The back icon finishes without
 * setting a result.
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

public class EditTextActivity extends BaseActivity {

    private EditText editText;
    private TextView tvNum;

    /**
     * The extra key "text" must match the one read in initView.
     */
    public static void startActivityForResult(Activity context, String text, int requestCode) {
        Intent intent = new Intent(context, EditTextActivity.class);
        intent.putExtra("text", text);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_text);
    }

    @Override
    protected void initView() {
        editText = findViewById(R.id.edit_title);
        tvNum = findViewById(R.id.tv_num);
        String text = getIntent().getStringExtra("text");
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            editText.setSelection(text.length());
            // Unlike later edits, the initial count includes surrounding spaces. " ab " shows 4
            // until the first edit, when the watcher recounts it as 2.
            tvNum.setText(String.valueOf(text.length()));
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
        // Registered after setText, so prefilling does not trigger it. Whitespace-only input
        // clears the counter.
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
        // Only the trimmed text is checked and returned, so leading or trailing spaces never reach
        // the caller.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            baseShowToast("请输入标题");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("title", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressedClick() {
        // Back handling reuses the save check, so blank input keeps the activity open.
        closeActivity();
    }
}
