/*
 * Holds a room's attribute snapshot as returned by the room/get-attributes call. It keeps flag and
 * setting values as strings, stream settings in StreamBean, speakers as SpeakerListBean entries,
 * and a rebroadcast list whose element type is left open. Every field is a plain getter and setter
 * pair with no validation or defaults, so unset values stay null. The outer class and both nested
 * classes implement Serializable. The object can go through Java serialization as long as the list
 * instances and rebroadcast elements are serializable at runtime.
 */
package pelvador.com.vss.data;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class layout. Adding or
 * renaming a field changes it, and previously serialized instances then fail to deserialize.
 */
public class ResponseAttributes implements Serializable {

    /**
     * Flag-like values such as this are kept as text, so callers compare or parse strings rather
     * than testing booleans, and must allow for null.
     */
    private String is_board;
    private String is_handsup;
    private String is_doc;
    /**
     * May be null, in which case getStream returns null; callers must check before reading layout
     * or definition.
     */
    private StreamBean stream;
    private String main_screen;
    private String doc_permission;
    private String start_type;
    private String all_banned;
    private String is_desktop;

    public String getIs_board() {
        return is_board;
    }

    public void setIs_board(String is_board) {
        this.is_board = is_board;
    }

    public String getIs_doc() {
        return is_doc;
    }

    public void setIs_doc(String is_doc) {
        this.is_doc = is_doc;
    }

    public String getIs_handsup() {
        return is_handsup;
    }

    public void setIs_handsup(String is_handsup) {
        this.is_handsup = is_handsup;
    }

    public StreamBean getStream() {
        return stream;
    }

    public void setStream(StreamBean stream) {
        this.stream = stream;
    }

    public String getMain_screen() {
        return main_screen;
    }

    public void setMain_screen(String main_screen) {
        this.main_screen = main_screen;
    }

    public String getDoc_permission() {
        return doc_permission;
    }

    public void setDoc_permission(String doc_permission) {
        this.doc_permission = doc_permission;
    }

    public String getStart_type() {
        return start_type;
    }

    public void setStart_type(String start_type) {
        this.start_type = start_type;
    }

    public String getAll_banned() {
        return all_banned;
    }

    public void setAll_banned(String all_banned) {
        this.all_banned = all_banned;
    }

    public String getIs_desktop() {
        return is_desktop;
    }

    public void setIs_desktop(String is_desktop) {
        this.is_desktop = is_desktop;
    }

    /**
     * The list getters and setters hand out and store the list reference itself. Changes made
     * through one holder are therefore seen by every other holder of the same list.
     */
    private List<SpeakerListBean> speaker_list;
    /**
     * Declared with a wildcard element type, so reading an element needs a cast at the caller.
     * Nothing here fixes what those elements are.
     */
    private List<?> rebroadcast;

    public List<SpeakerListBean> getSpeaker_list() {
        return speaker_list;
    }

    public void setSpeaker_list(List<SpeakerListBean> speaker_list) {
        this.speaker_list = speaker_list;
    }

    public List<?> getRebroadcast() {
        return rebroadcast;
    }

    public void setRebroadcast(List<?> rebroadcast) {
        this.rebroadcast = rebroadcast;
    }

    /**
     * Static, so instances exist without an enclosing ResponseAttributes and can be built and
     * serialized on their own.
     */
    public static class StreamBean implements Serializable {

        private String layout;
        private String definition;
        private String screen_definition;

        public String getLayout() {

            return layout;
        }

        public void setLayout(String layout) {
            this.layout = layout;
        }

        public String getDefinition() {
            return definition;
        }

        public void setDefinition(String definition) {
            this.definition = definition;
        }

        public String getScreen_definition() {
            return screen_definition;
        }

        public void setScreen_definition(String screen_definition) {
            this.screen_definition = screen_definition;
        }
    }

    /**
     * Static and Serializable like StreamBean, because speaker_list elements are serialized along
     * with the outer object.
     */
    public static class SpeakerListBean implements Serializable {

        private String nick_name;
        private String role_name;
        private String account_id;
        private String audio;
        private String video;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getRole_name() {
            return role_name;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public String getAccount_id() {
            return account_id;
        }

        public void setAccount_id(String account_id) {
            this.account_id = account_id;
        }

        public String getAudio() {
            return audio;
        }

        public void setAudio(String audio) {
            this.audio = audio;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }
    }
}
