/*
 * Holds the notice text and its status as strings; status is not parsed here, and both stay null
 * until set.
 */
package pelvador.com.vss.data;

/**
 * The room's scrolling notice.
 */
public class ResponseScrollingInfo {
    private String text;
    private String status;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
