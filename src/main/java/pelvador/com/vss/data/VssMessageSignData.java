package pelvador.com.vss.data;

/**
 * A sign-in the host started.
 */
public class VssMessageSignData {
    private String sign_id;
    private String sign_tips;
    private int sign_show_time;

    public String getSign_id() {
        return sign_id;
    }

    public void setSign_id(String sign_id) {
        this.sign_id = sign_id;
    }

    public String getSign_tips() {
        return sign_tips;
    }

    public void setSign_tips(String sign_tips) {
        this.sign_tips = sign_tips;
    }

    public int getSign_show_time() {
        return sign_show_time;
    }

    public void setSign_show_time(int sign_show_time) {
        this.sign_show_time = sign_show_time;
    }
}
