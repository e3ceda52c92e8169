/*
 * Contract pairing a broadcast-screen view with its presenter. The presenter is given room info,
 * starts and finishes a broadcast from parameter maps, and toggles audio, video, camera, beauty
 * and chat input. The view is told to refresh users, streams, chat and viewer counts, and whether
 * starting the broadcast worked.
 */
package com.pelvador.vhlive.module.broadcast.present;

import android.app.Activity;

import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhlive.base.IHostBaseView;

import java.util.Map;

import pelvador.com.vss.data.ResponseRoomInfo;
import pelvador.com.vss.data.VssMessageChatData;

public interface IBroadcastContract {
    /**
     * View side, bound through IHostBaseView to the presenter type declared below.
     */
    interface IBroadcastView extends IHostBaseView<IBroadcastPresent> {

        void refreshUserList();

        void refreshStream(String streamId, int type, int position);

        void notifyDataChangedChat(VssMessageChatData data);

        void showLookNum(int onlineNum, int pv);

        Activity getActivity();

        void updateMain(String streamId);

        void setMic(boolean open);

        void updateAudioFrame(boolean open);

        void updateVideoFrame(boolean open);

        void starBroadcastSuccess();

        void starBroadcastFail(String errorMsg);

        void forbidBroadcast();
    }

    /**
     * Presenter side; start and finish both take a string parameter map.
     */
    interface IBroadcastPresent {

        void init(ResponseRoomInfo broadcastInfoResponse);

        void starBroadcast(Map<String, String> params);

        void onSwitchAudio(boolean isOpen);

        void onSwitchVideo(boolean isOpen);

        void changeCamera();

        void setMsgLister();

        void showBeauty(boolean open);

        void showInputView();

        void hintInputView();

        void initInputView();

        void setLocalStream(Stream stream);

        void finishBroadcast(Map<String, String> params);

        boolean canSpeak();

    }
}
