/*
 * Pairs the guest-join presenter with its view: the presenter takes a field map, and the view
 * receives the resulting broadcast info.
 */
package com.pelvador.vhlive.module.login.present;

import com.pelvador.vhlive.base.IHostBaseView;
import com.pelvador.vhlive.data.BroadcastInfoResponse;

import java.util.Map;

public interface IJoinContract {
    interface IJoinPresent{
        void guestJoin(Map<String, String> map);
    }


    interface IJoinView extends IHostBaseView<IJoinPresent> {
        void guestJoinFinish(BroadcastInfoResponse response);
    }
}
