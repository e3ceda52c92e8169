/*
 * Declares the two sides of the new-version room: the presenter drives the room and calls back
 * into the view to redraw streams, chat, the online count and the mic controls. In the room
 * activity the presenter gets the webinar through init, then initInputView, and only later the
 * local stream.
 */
package com.pelvador.vhlive.module.bronew.present;

import android.app.Activity;

import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhlive.base.IHostBaseView;
import com.pelvador.vhss.data.WebinarInfoData;

import pelvador.com.vss.data.VssMessageChatData;

/**
 * Contract pairing the room of a new-version webinar with its presenter.
 */
public interface IBroadcastContract {
    /**
     * The view is tied to IBroadcastPresent through IHostBaseView's type parameter.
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

        void forbidBroadcast();
    }

    interface IBroadcastPresent {

        void init(WebinarInfoData info);

        void onSwitchAudio(boolean isChecked);

        void onSwitchVideo(boolean isChecked);

        void changeCamera();

        void showBeauty(boolean isShow);

        void showInputView();

        void hintInputView();

        void initInputView();

        void setLocalStream(Stream localStream);

        boolean canSpeak();
    }
}
