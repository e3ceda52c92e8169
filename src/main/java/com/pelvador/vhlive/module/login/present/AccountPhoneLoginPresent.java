/*
 * Logs a user in with an account or phone number by sending the given field map as a request body
 * to the loginAccount endpoint and passing the outcome to the view. The request stream goes
 * through ResponseTransformer.handleResult and the scheduler setup, then is registered with
 * addSubscribe from HostBasePresent.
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

//手机号&账号登录
public class AccountPhoneLoginPresent extends HostBasePresent implements ILoginContract.IAccountLoginPresent{

    private final String TAG = "AccountPhoneLoginPresent";
    /**
     * Receives both the logged-in user and any error text, and is set only in the constructor.
     */
    private ILoginContract.ILoginView loginView;

    public AccountPhoneLoginPresent(ILoginContract.ILoginView loginView){
        super();
        this.loginView = loginView;
    }


    @Override
    public void userAccountLogin(Map<String, String> map) {

        // On success the parsed UserResponse goes to userLoginFinish; on failure dealError turns
        // the Throwable into text tagged with TAG, which is shown as a toast.
        addSubscribe(ApiFactory.getApiSingleton().loginAccount(AppConstants.getRequestBody(map))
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
