/*
 * The contract a room presenter meets: entering and leaving a room, setting the IM listeners,
 * sending messages, switching documents, starting and ending the live, and fetching room state,
 * each answered through a callback.
 */
package pelvador.com.vss.module.room;

import java.util.List;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.data.ResponseAttributes;
import pelvador.com.vss.data.ResponseScrollingInfo;
import pelvador.com.vss.data.ResponseUserStatus;
import pelvador.com.vss.module.room.callback.IMessageLister;
import pelvador.com.vss.module.room.callback.IVssCallBackLister;

/**
 * Package-private, so only code in this package can name the interface.
 */
interface IRoomPresenter {
    void enterRoom(String vssToken, String roomId, CallBack callBack);

    void leaveRoom();

    void setVssCallBackLister(IVssCallBackLister vssCallBackLister);

    void setVssMessageLister(String type, IMessageLister messageLister);

    void sendMsg(String sendBody, String msgType, CallBack callBack);

    void sendImageMsg(String text, List<String> imageUrls, CallBack callBack);

    void getUserStatus(CallBack<ResponseUserStatus> callBack);

    void roomSwitchDoc(String status, CallBack callBack);

    void roomEndLive(CallBack<String> callBack);

    void roomStartLive(CallBack<String> callBack);

    void getAttributes(CallBack<ResponseAttributes> callBack);

    void getScrollingInfo(CallBack<ResponseScrollingInfo> callBack);
}
