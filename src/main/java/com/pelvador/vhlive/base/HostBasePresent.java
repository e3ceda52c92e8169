package com.pelvador.vhlive.base;

import com.pelvador.vhlive.http.exception.ApiException;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the presenters of the app's own API: keeps their requests so unSubscribe() can drop
 * them, and turns an error into the text shown to the user.
 */
public class HostBasePresent {
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void addSubscribe(Disposable disposable) {
        disposables.add(disposable);
    }

    public void unSubscribe() {
        // clear() disposes the pending requests but leaves the container usable for new ones.
        disposables.clear();
    }

    protected String dealError(Throwable e, String tag) {
        // Only an ApiException's text reaches the user; any other error gets the generic network
        // message.
        if (e instanceof ApiException) {
            return ((ApiException) e).getDisplayMessage();
        }
        return "网络异常，请稍后重试";
    }
}
