package com.pelvador.vhlive.base;

import android.app.Application;
import android.content.Context;

import com.pelvador.framework.PelvadorSDK;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.http.HttpManager;
import com.pelvador.vhss.api.CoreApiConstant;

import pelvador.com.vss.VssSdk;

/**
 * Points the API clients at the server of the setting R.string.server_host.
 */
public class MyApplication extends Application {
    /**
     * While true, the new-version paths are closed for maintenance.
     */
    public static boolean rollBack = false;
    private static Context context;

    public static Context getContext() {
        // Null until onCreate has run.
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        String host = getString(R.string.server_host);
        // Each client gets its own form of the host: HttpManager takes it plus "/", the vss client
        // plus "/vss/", and the others take it bare.
        HttpManager.setBaseUrl(host + "/");
        CoreApiConstant.setBaseUrl(host);
        PelvadorSDK.getInstance().init(this, "", host);
        pelvador.com.vss.api.HttpManager.setBaseUrl(host + "/vss/");
        VssSdk.getInstance().init(this, "");
    }
}
