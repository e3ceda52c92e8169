/*
 * Pairs the broadcast-list view with the presenter that queries the list from a field map.
 */
package com.pelvador.vhlive.module.main.present;

import com.pelvador.vhlive.base.IHostBaseView;
import com.pelvador.vhlive.data.MainListResponse;

import java.util.Map;

public interface IMainListContract {
    interface IMainListView extends IHostBaseView<IMainListPresent> {
        /**
         * MainListPresent reports success with an empty errorMsg and failure with a null response.
         */
        void getBroadcastListFinish(boolean isSuccess, MainListResponse mainListResponse, String errorMsg);
    }

    interface IMainListPresent {
        void getBroadcastList(Map<String, String> map);
    }
}
