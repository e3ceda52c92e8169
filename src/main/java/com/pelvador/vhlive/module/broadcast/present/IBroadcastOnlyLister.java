/*
 * Presenter contract limited to starting a stream, toggling beauty and switching camera.
 */
package com.pelvador.vhlive.module.broadcast.present;

public interface IBroadcastOnlyLister {
    interface IBroadcastOnlyPresent {

        void startBroadcast(String streamId, String override);

        void showBeauty(boolean open);

        void changeCamera();

    }
}
