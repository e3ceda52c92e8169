package com.pelvador.vhlive.module.bronew.view;

import android.content.Context;
import android.os.Bundle;

import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhss.data.WebinarInfoData;

/**
 * The room of a new-version webinar, for its host and its guests.
 */
public class NewBroadcastActivity extends BaseActivity {
    public static void startActivity(Context context, boolean isGuest, WebinarInfoData info) {
        throw new UnsupportedOperationException("not joined yet");
    }

    public static void startActivity(Context context, int showType, String webinarType, String webinarId) {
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
