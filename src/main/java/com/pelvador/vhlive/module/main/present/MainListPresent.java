/*
 * Presenter that fetches a page of broadcasts and answers its view through getBroadcastListFinish
 * whatever the outcome. getBroadcastList adds a fixed page size to the caller's map, sends it as a
 * request body, unwraps the reply with handleResult, applies the shared schedulers and registers
 * the subscription through addSubscribe. Success passes true with the MainListResponse and an
 * empty message; failure passes false, null and the dealError text.
 */
package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.data.MainListResponse;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class MainListPresent extends HostBasePresent implements IMainListContract.IMainListPresent {
    private final String TAG = "MainListPresent";
    private IMainListContract.IMainListView mainListView;

    public MainListPresent(IMainListContract.IMainListView mainListView) {
        this.mainListView = mainListView;
    }

    @Override
    public void getBroadcastList(Map<String, String> map) {
        // Writes straight into the caller's map, so the map must be mutable and non-null, and any
        // "count" it already held is replaced by "10".
        map.put("count", 10 + "");
        addSubscribe(ApiFactory.getApiSingleton().getBroadcastList(AppConstants.getRequestBody(map))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<MainListResponse>() {
                    @Override
                    public void accept(MainListResponse mBean) throws Exception {
                        mainListView.getBroadcastListFinish(true, mBean, "");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mainListView.getBroadcastListFinish(false, null, dealError(throwable, TAG));
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
    }
}
