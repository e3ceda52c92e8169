package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.IHostBaseView;
import com.pelvador.vhlive.data.RoleResponse;

import java.util.Map;

/**
 * Contract for fetching the user's role or privilege data.
 */
public interface IRoleContract {
    interface IRoleView extends IHostBaseView<IRolePresent> {
        /**
         * Called only on success; errors go through showToast.
         */
        void getRole(RoleResponse mBean);
    }

    interface IRolePresent {
        void getRole(Map<String, String> map);
    }
}
