/*
 * Handles phone login in two requests: one asks the server to send a verification code, the other
 * logs in with the phone details, each built from a field map turned into a request body. Both
 * streams pass through ResponseTransformer.handleResult and the scheduler setup, then are
 * registered with addSubscribe. Because the view is the phone variant, it gets the code result
 * through getVerificationCodeFinish and the user through userLoginFinish.
 */
package com.pelvador.vhlive.module.login.present;

import com.pelvador.vhlive.base.AppConstants;
import com.pelvador.vhlive.base.HostBasePresent;
import com.pelvador.vhlive.data.UserResponse;
import com.pelvador.vhlive.http.ApiFactory;
import com.pelvador.vhlive.http.ResponseTransformer;
import com.pelvador.vhlive.http.schedulers.SchedulerProvider;

import io.reactivex.functions.Consumer;

import java.util.Map;

//手机号登录
public class PhoneLoginPresent extends HostBasePresent implements ILoginContract.IPhoneLoginPresent {

    private final String TAG = "PhoneLoginPresent";
    private ILoginContract.ILoginPhoneView loginView;

    public PhoneLoginPresent(ILoginContract.ILoginPhoneView loginView){
        super();
        this.loginView = loginView;
    }


    @Override
    public void getVerificationCode(Map<String, String> map) {

        // The success payload is ignored, so any emitted value is reported as true with an empty
        // message, and an error is reported as false with dealError's text; the view learns both
        // outcomes through one callback.
        addSubscribe(ApiFactory.getApiSingleton().getVerificationCode(AppConstants.getRequestBody(map))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        loginView.getVerificationCodeFinish(true,"");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        loginView.getVerificationCodeFinish(false,dealError(e,TAG));
                    }
                }));
    }

    @Override
    public void userPhoneLogin(Map<String, String> map) {

        // Unlike the code request, a login failure goes to showToast rather than to a status
        // callback.
        addSubscribe(ApiFactory.getApiSingleton().loginPhone(AppConstants.getRequestBody(map))
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(new Consumer<UserResponse>() {
                    @Override
                    public void accept(UserResponse bean) {
                        loginView.userLoginFinish(bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        loginView.showToast(dealError(e,TAG));
                    }
                }));
    }


    @Override
    public void unSubscribe() {
        super.unSubscribe();
    }

}
