package com.pelvador.vhlive.module.main.view;

import android.content.Context;
import android.os.Bundle;

import com.pelvador.vhlive.base.BaseActivity;


/**
 * The role invites of an old-version webinar.
 */
public class RoleInviteActivity extends BaseActivity {
    public static void startActivity(Context context, String id, int isPrivilege) {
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
