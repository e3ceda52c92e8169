/*
 * Presenter that requests privilege data and hands it to the role view. getRole wraps the caller's
 * map in a request body for the privilege endpoint, unwraps the reply into a RoleResponse with
 * handleResult, applies the shared schedulers and registers the subscription through addSubscribe.
 * Success calls IRoleView.getRole with the bean. Failure only shows the dealError text as a toast,
 * so the view receives no getRole call when the request fails.
 */
package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.data.RoleResponse;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.Map;

public class RolePresent extends HostBasePresent implements IRoleContract.IRolePresent {
    private final String TAG = "RolePresent";
    private IRoleContract.IRoleView RoleView;

    public RolePresent(IRoleContract.IRoleView mView) {
        RoleView = mView;
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
    }

    @Override
    public void getRole(Map<String, String> map) {
        addSubscribe(ApiFactory.getApiSingleton().privilege(AppConstants.getRequestBody(map))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<RoleResponse>() {
                    @Override
                    public void accept(RoleResponse mBean) throws Exception {
                        RoleView.getRole(mBean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        RoleView.showToast(dealError(throwable, TAG));
                    }
                }));
    }
}
