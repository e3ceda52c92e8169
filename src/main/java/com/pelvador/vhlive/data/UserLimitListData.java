package com.pelvador.vhlive.data;

import java.util.List;

/**
 * The users of an old-version room, a page at a time.
 */
public class UserLimitListData {
    /**
     * One page of users, each carrying only a nickname.
     */
    private List<UserBean> list;

    public List<UserBean> getList() {
        return list;
    }

    public void setList(List<UserBean> list) {
        this.list = list;
    }

    public static class UserBean {
        private String nick_name;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }
    }
}
