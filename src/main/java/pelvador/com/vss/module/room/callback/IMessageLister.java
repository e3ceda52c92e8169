package pelvador.com.vss.module.room.callback;

import pelvador.com.vss.data.MessageData;

/**
 * Messages of the room's IM channel.
 */
public interface IMessageLister {
    /**
     * Called for the messages of the type the lister was registered with through
     * setVssMessageLister.
     */
    void onMessage(MessageData data);

    void onError(int code, String msg);
}
