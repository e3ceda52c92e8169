/*
 * Pairs a presenter that creates, updates and fetches a broadcast from string parameter maps with
 * a view that gets a BroadcastInfoResponse back for each of those three calls.
 */
package com.pelvador.vhlive.module.broadcast.present;

import com.pelvador.vhlive.base.IHostBaseView;
import com.pelvador.vhlive.data.BroadcastInfoResponse;

import java.util.Map;

public interface ICreateBroadcastContract {
    interface ICreateBroadcastPresent {
        void createBroadcast(Map<String, String> hashMap);

        void updateBroadcast(Map<String, String> hashMap);

        void getBroadcastInfo(Map<String, String> hashMap);
    }

    /**
     * View side, bound through IHostBaseView to the presenter type above.
     */
    interface ICreateBroadcastView extends IHostBaseView<ICreateBroadcastPresent> {
        void createBroadcastFinish(BroadcastInfoResponse data);

        void getBroadcastInfoFinish(BroadcastInfoResponse data);

        void updateBroadcastFinish(BroadcastInfoResponse data);
    }
}
