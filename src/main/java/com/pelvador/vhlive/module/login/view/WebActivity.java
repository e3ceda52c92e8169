package com.pelvador.vhlive.module.login.view;

import android.content.Context;
import android.os.Bundle;

import com.pelvador.vhlive.base.BaseActivity;


/**
 * The privacy page.
 */
public class WebActivity extends BaseActivity {
    public static void startActivity(Context context) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    protected void setContentView(Bundle savedInstanceState) {
        throw new UnsupportedOperationException("not joined yet");
    }

    @Override
    protected void initView() {
        throw new UnsupportedOperationException("not joined yet");
    }
}
