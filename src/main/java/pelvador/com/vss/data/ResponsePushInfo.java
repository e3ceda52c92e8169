/*
 * Holds the push address and stream name as plain strings; the setters store them unchecked, and
 * either one stays null until set.
 */
package pelvador.com.vss.data;

/**
 * Where the host pushes the room's stream.
 */
public class ResponsePushInfo {
    private String push_url;
    private String stream_name;

    public String getPush_url() {
        return push_url;
    }

    public void setPush_url(String push_url) {
        this.push_url = push_url;
    }

    public String getStream_name() {
        return stream_name;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }
}
