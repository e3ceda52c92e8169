/*
 * One shared scheduler set: io and computation from RxJava, and ui as the Android main thread.
 * applySchedulers bundles the usual pair so a call can be written as
 * observable.compose(SchedulerProvider.getInstance().applySchedulers()).
 */
package com.pelvador.vhlive.http.schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Requests run on io, results come back on the main thread.
 */
public class SchedulerProvider implements BaseSchedulerProvider {
    /**
     * The instance is created eagerly and holds no state, so it can be shared freely.
     */
    private static final SchedulerProvider INSTANCE = new SchedulerProvider();

    public static SchedulerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn puts the upstream work, such as the request, on io. observeOn moves
                // every downstream callback to the main thread, where views can be touched.
                return upstream.subscribeOn(io()).observeOn(ui());
            }
        };
    }
}
