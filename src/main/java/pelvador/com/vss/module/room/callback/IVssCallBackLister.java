package pelvador.com.vss.module.room.callback;

import com.pelvador.message.ConnectServer;

/**
 * The state of the room's IM connection.
 */
public interface IVssCallBackLister {
    /**
     * errorCode comes with every state, not only with failures.
     */
    void onStateChanged(ConnectServer.State state, int errorCode);
}
