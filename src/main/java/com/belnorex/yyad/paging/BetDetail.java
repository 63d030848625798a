/*
 * Wraps one bet's detail as decoded from JSON: the outer object holds a single detail item whose
 * fields are returned as they stand. The number strings and the type and status codes are left for
 * callers to interpret as the item's comment describes.
 */
package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

@JsonObject
public class BetDetail {
    private BetDetailItem detail;

    public BetDetailItem getDetail() {
        return detail;
    }

    /**
     * numbers: "reds|blues:x:y" as bet; betNumbers: the drawn numbers. type 0, 1 pending, 2 won;
     * status 0 may play, 1 must bind phone and identity, 2 phone, 3 identity.
     */
    @JsonObject
    public static class BetDetailItem {
        private String gameName;
        private String periodId;
        private int joinCount;
        private double betMoney;
        private String orderId;
        private String beginTime;
        /**
         * The raw string; splitting it on '|' and ':' is up to the reader.
         */
        private String numbers;
        private String betNumbers;
        /**
         * An int field never set holds 0, which for status means the user may play.
         */
        private int type;
        private String openTime;
        private double winAmount;
        private int status;
        private String linkUrl;

        public String getGameName() {
            return gameName;
        }

        public String getPeriodId() {
            return periodId;
        }

        public int getJoinCount() {
            return joinCount;
        }

        public double getBetMoney() {
            return betMoney;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public String getNumbers() {
            return numbers;
        }

        public String getBetNumbers() {
            return betNumbers;
        }

        public int getType() {
            return type;
        }

        public String getOpenTime() {
            return openTime;
        }

        public double getWinAmount() {
            return winAmount;
        }

        public int getStatus() {
            return status;
        }

        public String getLinkUrl() {
            return linkUrl;
        }
    }
}
