/*
 * Defines the login presenters and views, where phone login adds a verification-code step and a
 * view callback for its result.
 */
package com.pelvador.vhlive.module.login.present;

import com.pelvador.vhlive.base.IHostBaseView;
import com.pelvador.vhlive.data.UserResponse;

import java.util.Map;

public interface ILoginContract {
    /**
     * Declares nothing; it is the shared type that IPhoneLoginPresent, IAccountLoginPresent and
     * the ILoginView generic bound use.
     */
    interface ILoginPresent {

    }
    interface IPhoneLoginPresent extends ILoginPresent{
        void userPhoneLogin( Map<String, String> loginPhone);
        void getVerificationCode( Map<String, String> getCode);
    }

    interface IAccountLoginPresent extends ILoginPresent {
        void userAccountLogin( Map<String, String> map);
    }
    interface ILoginView extends IHostBaseView<ILoginPresent> {
        void userLoginFinish(UserResponse response);
    }

    interface ILoginPhoneView extends ILoginView {
        void getVerificationCodeFinish( boolean status, String error);
    }
}
