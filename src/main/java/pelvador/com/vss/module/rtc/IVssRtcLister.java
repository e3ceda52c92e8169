package pelvador.com.vss.module.rtc;

import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import org.json.JSONObject;

/**
 * What happens in the interactive room: members, streams, the room's state and the mix.
 */
public interface IVssRtcLister {
    void onRefreshMemberState();

    /**
     * Members arrive as raw JSON for the lister to read.
     */
    void onRefreshMembers(JSONObject members);

    void addStream(Stream stream);

    void removeStream(Stream stream);

    void onDidPublishStream(Stream stream);

    void onDidUnPublishStream(Stream stream);

    void updateStream(Stream stream);

    void roomStatusMessageChange(Room room, int status);

    /**
     * Reports the reconnection as a pair of counts, total and current.
     */
    void onReconnect(int total, int current);

    void onStreamMixed(JSONObject message);
}
