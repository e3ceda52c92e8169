/*
 * Joins a guest to a broadcast by turning the caller's field map into a request body for the
 * guestJoin endpoint, then handing the BroadcastInfoResponse or an error message back to the view.
 * Each call starts one request, registered through addSubscribe on HostBasePresent.
 */
package com.pelvador.vhlive.module.login.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.Map;

/**
 * 嘉宾加入逻辑
 */
public class GuestJoinPresent extends HostBasePresent implements IJoinContract.IJoinPresent {

    private final String TAG = "GuestJoinPresent";
    private IJoinContract.IJoinView joinView;

    public GuestJoinPresent(IJoinContract.IJoinView joinView){
        this.joinView = joinView;
    }


    @Override
    public void guestJoin(Map<String, String> map) {

        // The explicit BroadcastInfoResponse type arguments keep the stream typed so the success
        // consumer receives that class; failures reach the view only as a toast built by dealError
        // with TAG.
        addSubscribe(ApiFactory.getApiSingleton().guestJoin(AppConstants.getRequestBody(map))
                .compose(ResponseTransformer.<BroadcastInfoResponse>handleResult())
                .compose(SchedulerProvider.getInstance().<BroadcastInfoResponse>applySchedulers())
                .subscribe(new Consumer<BroadcastInfoResponse>() {
                    @Override
                    public void accept(BroadcastInfoResponse bean) {
                        joinView.guestJoinFinish(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        joinView.showToast(dealError(e,TAG));
                    }
                }));
    }


    @Override
    public void unSubscribe() {
        super.unSubscribe();
    }

}
