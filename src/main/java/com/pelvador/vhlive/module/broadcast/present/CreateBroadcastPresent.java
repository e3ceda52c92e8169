/*
 * Presenter that sends create, update and fetch requests for a broadcast and reports the results
 * to the view it is given. Each method turns a string parameter map into a request body, calls the
 * shared API singleton, unwraps the result with ResponseTransformer, applies the provider's
 * schedulers, then subscribes. Success goes to the matching view callback and failure becomes a
 * toast. Each subscription is handed to the inherited addSubscribe, and the view is fixed once in
 * the constructor.
 */
package com.pelvador.vhlive.module.broadcast.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.data.BroadcastInfoResponse;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class CreateBroadcastPresent extends HostBasePresent implements ICreateBroadcastContract.ICreateBroadcastPresent {

    /**
     * Set only by the constructor; every success and error callback in this presenter goes to this
     * view.
     */
    private ICreateBroadcastContract.ICreateBroadcastView iCreateBroadcastView;

    public CreateBroadcastPresent(ICreateBroadcastContract.ICreateBroadcastView view) {
        this.iCreateBroadcastView = view;
    }

    @Override
    public void createBroadcast(Map<String, String> params) {
        // Transformer order matters: handleResult unwraps the response before the schedulers are
        // applied, so the subscriber gets a BroadcastInfoResponse rather than the raw response.
        addSubscribe(ApiFactory.getApiSingleton().createBroadcast(AppConstants.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<BroadcastInfoResponse>() {
                    @Override
                    public void accept(BroadcastInfoResponse response) {
                        iCreateBroadcastView.createBroadcastFinish(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // dealError turns the throwable into the message text, tagged with the
                        // given label, and that text is shown as a toast.
                        iCreateBroadcastView.showToast(dealError(throwable, "createBroadcast"));
                    }
                }));
    }

    @Override
    public void updateBroadcast(Map<String, String> params) {
        addSubscribe(ApiFactory.getApiSingleton().updateBroadcast(AppConstants.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<BroadcastInfoResponse>() {
                    @Override
                    public void accept(BroadcastInfoResponse response) {
                        iCreateBroadcastView.updateBroadcastFinish(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Update failures are reported the same way as create failures, through a
                        // toast built by dealError.
                        iCreateBroadcastView.showToast(dealError(throwable, "createBroadcast"));
                    }
                }));
    }

    @Override
    public void getBroadcastInfo(Map<String, String> params) {
        addSubscribe(ApiFactory.getApiSingleton().getBroadcastInfo(AppConstants.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<BroadcastInfoResponse>() {
                    @Override
                    public void accept(BroadcastInfoResponse response) {
                        // Only this fetch checks for a null response; it shows a failure toast and
                        // returns without calling getBroadcastInfoFinish.
                        if (response == null) {
                            iCreateBroadcastView.showToast("获取数据失败");
                            return;
                        }
                        iCreateBroadcastView.getBroadcastInfoFinish(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        iCreateBroadcastView.showToast(dealError(throwable, "createBroadcast"));
                    }
                }));
    }
}
