package pelvador.com.vss.data;

import java.util.List;

/**
 * A lottery's result.
 */
public class VssMessageLotteryData {
    private String lottery_id;
    private List<LotteryWinnersBean> lottery_winners;

    public String getLottery_id() {
        return lottery_id;
    }

    public void setLottery_id(String lottery_id) {
        this.lottery_id = lottery_id;
    }

    public List<LotteryWinnersBean> getLottery_winners() {
        return lottery_winners;
    }

    public void setLottery_winners(List<LotteryWinnersBean> lottery_winners) {
        this.lottery_winners = lottery_winners;
    }

    public static class LotteryWinnersBean {
        private String lottery_user_id;
        private String lottery_user_nickname;
        private boolean self;

        public String getLottery_user_id() {
            return lottery_user_id;
        }

        public void setLottery_user_id(String lottery_user_id) {
            this.lottery_user_id = lottery_user_id;
        }

        public String getLottery_user_nickname() {
            return lottery_user_nickname;
        }

        public void setLottery_user_nickname(String lottery_user_nickname) {
            this.lottery_user_nickname = lottery_user_nickname;
        }

        public boolean isSelf() {
            return self;
        }

        public void setSelf(boolean self) {
            this.self = self;
        }
    }

}
