/*
 * Screen where the user types feedback text and submits it. initView focuses the input, makes the
 * back button finish the screen, and attaches a TextWatcher that keeps the character count and the
 * submit button's enabled state matched to the trimmed text. Submitting goes through
 * closeActivity, which sends the text with UserNetworkRequest.feedBack. The screen closes only
 * after that callback reports success.
 */
package com.pelvador.vhlive.module.main.view;

import android.content.Context;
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
import com.pelvador.vhlive.module.main.present.IFeedBackContract;
import com.pelvador.vhlive.utils.OnNoDoubleClickListener;
import com.pelvador.vhss.CallBack;
import com.pelvador.vhss.network.UserNetworkRequest;

public class FeedbackActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    private EditText editText;
    private TextView tvNum;
    private IFeedBackContract.IFeedBackPresent present;

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback_text);
    }

    @Override
    protected void initView() {
        editText = findViewById(R.id.edit_title);
        tvNum = findViewById(R.id.tv_num);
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
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the text from editText rather than from s, and trims it, so
                // whitespace-only input counts as empty. For example, "  " disables submit and
                // clears the count, while " ab " enables submit and shows 2.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    tvNum.setText(null);
                    findViewById(com.pelvador.vhlive.R.id.tv_save).setEnabled(false);
                } else {
                    findViewById(R.id.tv_save).setEnabled(true);
                    tvNum.setText("" + content.length());
                }
            }
        });
    }

    /**
     * If the trimmed text is empty, a prompt toast is shown and the method returns without sending
     * a request. Otherwise the request starts and the loading indicator is shown, and the callback
     * hides the indicator on either outcome. Only success shows the submitted toast and finishes
     * the activity. An error toasts the server message and keeps the typed text, so the user can
     * send it again.
     */
    private void closeActivity() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            baseShowToast("请输入反馈信息");
            return;
        }
        UserNetworkRequest.feedBack(content, new CallBack() {
            @Override
            public void onSuccess(Object obj) {
                hideLoadProgress();
                baseShowToast("已提交");
                finish();
            }

            @Override
            public void onError(int errNo, String msg) {
                baseShowToast(msg);
                hideLoadProgress();
            }
        });
        showLoadProgress();
    }
}
