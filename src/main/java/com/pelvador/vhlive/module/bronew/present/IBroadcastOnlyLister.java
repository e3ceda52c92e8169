/*
 * Presenter contract for a broadcast-only screen: beauty toggle, broadcast start and camera
 * switch.
 */
package com.pelvador.vhlive.module.bronew.present;

public interface IBroadcastOnlyLister {
    interface IBroadcastOnlyPresent {

        void showBeauty(boolean isShow);

        void startBroadcast(String broadcast, String streamId);

        void changeCamera();
    }
}
