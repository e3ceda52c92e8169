package com.pelvador.vhlive.module.broadcast.view;

import android.content.Context;
import android.os.Bundle;

import com.pelvador.vhlive.base.BaseActivity;


/**
 * Creates or edits an old-version webinar.
 */
public class CreateBroadcastActivity extends BaseActivity {
    public static void startActivity(Context context) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void startActivity(Context context, String id) {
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
