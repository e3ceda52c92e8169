/*
 * A single shared instance passes every call straight to its one RoomPresenter, adding no checks
 * or state of its own; results and errors come back through the callbacks handed to that
 * presenter.
 */
package pelvador.com.vss.module.room;

import pelvador.com.vss.CallBack;
import pelvador.com.vss.data.ResponsePushInfo;
import pelvador.com.vss.data.ResponseRoomInfo;
import pelvador.com.vss.module.room.callback.IMessageLister;
import pelvador.com.vss.module.room.callback.IVssCallBackLister;

/**
 * The room of an old-version webinar: entering and leaving it, its IM messages and its live.
 */
public class VssRoomManger {
    private static final VssRoomManger INSTANCE = new VssRoomManger();
    /**
     * One presenter for the singleton, so every caller of the manager shares its state.
     */
    private final RoomPresenter presenter = new RoomPresenter();

    public static VssRoomManger getInstance() {
        return INSTANCE;
    }

    public void enterRoom(String vssToken, String roomId, CallBack<ResponseRoomInfo> callBack) {
        presenter.enterRoom(vssToken, roomId, callBack);
    }

    public void leaveRoom() {
        presenter.leaveRoom();
    }

    public void setVssCallBackLister(IVssCallBackLister lister) {
        presenter.setVssCallBackLister(lister);
    }

    /**
     * Takes the listener first but hands the type first to the presenter; keep that swap in mind
     * when changing either side.
     */
    public void setVssMessageLister(IMessageLister lister, String type) {
        presenter.setVssMessageLister(type, lister);
    }

    public void sendMsg(String sendBody, String msgType, CallBack callBack) {
        presenter.sendMsg(sendBody, msgType, callBack);
    }

    public void roomStartLive(CallBack<String> callBack) {
        presenter.roomStartLive(callBack);
    }

    public void roomEndLive(CallBack<String> callBack) {
        presenter.roomEndLive(callBack);
    }

    /**
     * Where the host pushes the room's live.
     */
    public void roomGetPushInfo(String vssToken, CallBack<ResponsePushInfo> callBack) {
        // The token is passed in here, unlike the start and end of the live, which take only a
        // callback.
        presenter.roomGetPushInfo(vssToken, callBack);
    }
}
