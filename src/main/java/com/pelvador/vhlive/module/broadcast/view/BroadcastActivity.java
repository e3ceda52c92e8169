package com.pelvador.vhlive.module.broadcast.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhlive.data.BroadcastInfoResponse;

/**
 * The room of an old-version webinar, for its host and its guests.
 */
public class BroadcastActivity extends BaseActivity {
    public static void startActivity(Context context, boolean isGuest, BroadcastInfoResponse info) {
        Intent intent = new Intent(context, BroadcastActivity.class);
        intent.putExtra("isGuest", isGuest);
        intent.putExtra("info", info);
        context.startActivity(intent);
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
