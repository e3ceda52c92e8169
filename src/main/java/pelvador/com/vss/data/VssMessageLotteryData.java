/*
 * Holds the winners of a lottery as a list of beans, each with a user id and a flag; the list is
 * null until set.
 */
package pelvador.com.vss.data;

import java.util.List;

/**
 * A lottery's result.
 */
public class VssMessageLotteryData {
    private List<LotteryWinnersBean> lottery_winners;

    public List<LotteryWinnersBean> getLottery_winners() {
        return lottery_winners;
    }

    public void setLottery_winners(List<LotteryWinnersBean> lottery_winners) {
        this.lottery_winners = lottery_winners;
    }

    /**
     * A static nested bean, so each winner can be built on its own and then added to the list.
     */
    public static class LotteryWinnersBean {
        private String lottery_user_id;
        private boolean self;

        public String getLottery_user_id() {
            return lottery_user_id;
        }

        public void setLottery_user_id(String lottery_user_id) {
            this.lottery_user_id = lottery_user_id;
        }

        public void setSelf(boolean self) {
            this.self = self;
        }
    }
}
