/*
 * A holder for one chat message, filled through setters and read back through getters by the chat
 * list. It keeps the sender, the room, the text, the images, the time, a quoted reply and the
 * mentioned users, plus a flag on the message. Nothing here checks or links the fields; each
 * setter stores its value as given.
 */
package pelvador.com.vss.data;

import java.util.List;

/**
 * A chat message as the room's chat list shows it.
 */
public class VssMessageChatData {
    /**
     * The IM event the message came with.
     */
    public String event;
    private String userId;
    private String nickname;
    private String avatar;
    private String roleName;
    private String room_id;
    private String type;
    private String text_content;
    private String image_url;
    /**
     * Kept beside the single image_url; neither setter touches the other field, so whoever fills
     * the message keeps the two in step.
     */
    private List<String> image_urls;
    private String time;
    private ReplyMsgBean replyMsg;
    /**
     * Reuses the mention type of ResponseChatInfo's context, so a change to that nested class
     * changes what this list holds.
     */
    private List<ResponseChatInfo.ContextBean.AtListBean> atlist;
    /**
     * A primitive boolean, so it reads false until setMy is called.
     */
    private boolean my;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText_content() {
        return text_content;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setImage_urls(List<String> image_urls) {
        this.image_urls = image_urls;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setReplyMsg(ReplyMsgBean replyMsg) {
        this.replyMsg = replyMsg;
    }

    public void setAtlist(List<ResponseChatInfo.ContextBean.AtListBean> atlist) {
        this.atlist = atlist;
    }

    public boolean isMy() {
        return my;
    }

    public void setMy(boolean my) {
        this.my = my;
    }

    /**
     * Static, so a quoted reply can be built without a chat message; it holds only the quoted
     * sender's nick name and the content.
     */
    public static class ReplyMsgBean {
        private String nick_name;
        private String content;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
