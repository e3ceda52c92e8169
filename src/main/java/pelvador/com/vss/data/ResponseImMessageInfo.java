/*
 * A plain holder for one IM message: each setter stores its value and each getter returns it, with
 * no checks or conversion. Fields never set stay null, or 0 for the two counts.
 */
package pelvador.com.vss.data;

/**
 * A message of the IM channel: its service type, sender, time, its data and context as JSON text, and the room's page and unique views.
 */
public class ResponseImMessageInfo {
    private String service_type;
    private String sender_id;
    private String date_time;
    /**
     * Data and context stay raw strings here; anything that needs their contents has to parse them
     * itself.
     */
    private String data;
    private String context;
    /**
     * Page and unique views are ints, so a message whose counts were never set reads as 0 rather
     * than as missing.
     */
    private int pv;
    private int uv;

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }
}
