/*
 * Requests the limited user list from the API and reports the outcome through a callback passed in
 * by the caller instead of a view. The request goes through the same result-unwrapping and
 * scheduler chain as the other presenters.
 */
package com.pelvador.vhlive.module.broadcast.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.data.UserLimitListData;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.Map;

import pelvador.com.vss.CallBack;

public class UserListPresent extends HostBasePresent {

    /**
     * Builds a request body from params, calls getLimitUserList and passes the unwrapped data to
     * callBack.onSuccess. The subscription is registered through addSubscribe.
     */
    public void createBroadcast(Map<String, String> params, CallBack<UserLimitListData> callBack) {
        addSubscribe(ApiFactory.getApiSingleton().getLimitUserList(AppConstants.getRequestBody(params))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<UserLimitListData>() {
                    @Override
                    public void accept(UserLimitListData data) {
                        callBack.onSuccess(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Every failure is reported as code 1 with an empty message, and the
                        // throwable is not passed on.
                        callBack.onError(1, "");
                    }
                }));
    }
}
