package pelvador.com.vss.data;

/**
 * An announcement to the room.
 */
public class VssMessageAnnouncementData {
    private String content;
    private String push_time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPush_time() {
        return push_time;
    }

    public void setPush_time(String push_time) {
        this.push_time = push_time;
    }
}
