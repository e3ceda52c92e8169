/*
 * Presenter that calls the logout endpoint and tells its view when it succeeds. userOutLogin
 * builds a request body, unwraps the reply with handleResult, applies the shared schedulers and
 * registers the subscription through addSubscribe. The string returned on success is ignored and
 * only userLoginOutFinish is called. A failure becomes toast text through dealError, and
 * userLoginOutFinish is not called.
 */
package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

public class LoginOutPresent extends HostBasePresent implements ILoginOutContract.ILoginOutPresent {
    private final String TAG = "LoginOutPresent";
    private ILoginOutContract.ILoginOutView loginView;

    public LoginOutPresent(ILoginOutContract.ILoginOutView iLoginView) {
        loginView = iLoginView;
    }

    @Override
    public void userOutLogin() {
        // Logout sends no fields of its own, so getRequestBody is passed null rather than a map.
        addSubscribe(ApiFactory.getApiSingleton().loginout(AppConstants.getRequestBody(null))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String mBean) throws Exception {
                        loginView.userLoginOutFinish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loginView.showToast(dealError(throwable, TAG));
                    }
                }));
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
    }
}
