/*
 * Holds the announcement's content as one string, null until set.
 */
package pelvador.com.vss.data;

/**
 * An announcement to the room.
 */
public class VssMessageAnnouncementData {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
