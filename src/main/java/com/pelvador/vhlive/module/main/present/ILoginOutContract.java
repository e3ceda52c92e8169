/*
 * Pairs a view that is told when logout completes with the presenter that starts the logout
 * request.
 */
package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.IHostBaseView;

public interface ILoginOutContract {
    interface ILoginOutView extends IHostBaseView<ILoginOutPresent> {
        void userLoginOutFinish();
    }

    interface ILoginOutPresent {
        void userOutLogin();
    }
}
