/*
 * Presenter that sends the feedback field map to the feedback endpoint and reports the outcome to
 * its view. getFeedBack wraps the map in a request body, unwraps the reply with handleResult,
 * applies the shared schedulers and registers the subscription through addSubscribe. On success
 * the returned string goes to IFeedBackView.getFeedBack; on any error, dealError turns the
 * Throwable into text that is shown as a toast.
 */
package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class FeedBackPresent extends HostBasePresent implements IFeedBackContract.IFeedBackPresent {
    /**
     * Tag passed to dealError with each failure, so error handling can tell which presenter raised
     * it.
     */
    private final String TAG = "FeedBackPresent";
    private IFeedBackContract.IFeedBackView FeedBackView;

    public FeedBackPresent(IFeedBackContract.IFeedBackView mView) {
        FeedBackView = mView;
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
    }

    @Override
    public void getFeedBack(Map<String, String> map) {
        addSubscribe(ApiFactory.getApiSingleton().feedBack(AppConstants.getRequestBody(map))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String mBean) throws Exception {
                        FeedBackView.getFeedBack(mBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FeedBackView.showToast(dealError(throwable, TAG));
                    }
                }));
    }
}
