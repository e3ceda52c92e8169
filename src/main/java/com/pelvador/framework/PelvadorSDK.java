package com.pelvador.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelvador.framework.connect.PelvadorConnectService;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework SDK's shared state: the server, the app id, the user who joins channels, what
 * init gave (document and log servers, document settings), and the IM connection service, bound
 * when a channel is first joined.
 */
public class PelvadorSDK {
    /**
     * The one shared instance; every part of the SDK reads the same server, app id and user.
     */
    private static final PelvadorSDK INSTANCE = new PelvadorSDK();
    public String mDocHost = "";
    public String mLogHost = "";
    public String mIMEI = "";
    public String documentExt = "";
    public int documentMaxSize;
    private String appId = "";
    private String host = "";
    private String mUserInfo = "{}";
    private Context context;
    private PelvadorConnectService service;
    private boolean binding;
    private final List<ServiceCallback> waiting = new ArrayList<>();

    public interface InitCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    /**
     * Receives the connection service once it is bound.
     */
    public interface ServiceCallback {
        void onService(PelvadorConnectService service);
    }

    public static PelvadorSDK getInstance() {
        return INSTANCE;
    }

    /**
     * @param host host:port of the API server
     */
    public synchronized void init(Context context, String appId, String host) {
        // The application context is kept, so no activity is held for as long as the SDK lives.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.host = host;
        // A new init forgets any bound service. Callbacks still waiting are dropped and never
        // called.
        service = null;
        binding = false;
        waiting.clear();
    }

    public String getHost() {
        return host;
    }

    public String getAPP_ID() {
        return appId;
    }

    /**
     * The user as JSON text.
     */
    public String getmUserInfo() {
        return mUserInfo;
    }

    public void setmUserInfo(String userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * Hands over the connection service, binding it first if needed; callbacks come on the main
     * thread.
     */
    public synchronized void getService(ServiceCallback callback) {
        // Already bound: the callback runs at once, on the caller's thread, with the lock held.
        if (service != null) {
            callback.onService(service);
            return;
        }
        // Callbacks queue while a bind is pending, so only one bindService is made however many
        // ask.
        waiting.add(callback);
        if (binding) {
            return;
        }
        binding = true;
        context.bindService(new Intent(context, PelvadorConnectService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                List<ServiceCallback> callbacks;
                // Copied and cleared under the lock, then called outside it, so a callback may
                // call getService again.
                synchronized (PelvadorSDK.this) {
                    service = ((PelvadorConnectService.ConnectBinder) binder).getService();
                    binding = false;
                    callbacks = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (ServiceCallback waiter : callbacks) {
                    waiter.onService(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (PelvadorSDK.this) {
                    // The next getService binds again, because binding is already false here.
                    service = null;
                }
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
