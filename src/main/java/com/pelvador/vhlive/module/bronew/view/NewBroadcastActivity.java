package com.pelvador.vhlive.module.bronew.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvador.vhlive.base.BaseActivity;
import com.pelvador.vhss.data.WebinarInfoData;

/**
 * The room of a new-version webinar, for its host and its guests.
 */
public class NewBroadcastActivity extends BaseActivity {
    public static void startActivity(Context context, boolean isGuest, WebinarInfoData info) {
        Intent intent = new Intent(context, NewBroadcastActivity.class);
        intent.putExtra("isGuest", isGuest);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    /**
     * The host's room: the webinar's orientation (0 portrait, 1 landscape), type and id.
     */
    public static void startActivity(Context context, int showType, String webinarType, String webinarId) {
        Intent intent = new Intent(context, NewBroadcastActivity.class);
        intent.putExtra("showType", showType);
        intent.putExtra("webinarType", webinarType);
        intent.putExtra("webinarId", webinarId);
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
