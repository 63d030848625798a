/*
 * Holds the list of VIP benefits for the user. Each BenefitItem keeps its state codes as strings
 * such as "0" and "1", not numbers, so they are matched as text.
 */
package com.lormevio.accounting.data;

import java.util.List;

/** The benefits of VIP users and whether the user took each. */
public class VipBenefitData {

    /**
     * Stays null when nothing fills it, so a missing list shows up as null rather than empty.
     */
    private List<BenefitItem> benefitList;

    public List<BenefitItem> getBenefitList() {
        return benefitList;
    }

    /** "0" unreceived / "1" received; invalidState "1" expired; receiveType "0" direct, "1" by code. */
    public static class BenefitItem {

        private String benefitId;
        private String prizeName;
        private String prizeType;
        private String imageUrl;
        private String url;
        private String receiveDate;
        private String receiveState;
        private String invalidState;
        private String receiveType;

        public String getBenefitId() {
            return benefitId;
        }

        public String getPrizeName() {
            return prizeName;
        }

        public String getPrizeType() {
            return prizeType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getReceiveDate() {
            return receiveDate;
        }

        public String getReceiveState() {
            return receiveState;
        }

        /**
         * The only setter in the item, so receiveState is the one field changed locally, for
         * example to "1" once a benefit is received.
         */
        public void setReceiveState(String receiveState) {
            this.receiveState = receiveState;
        }

        public String getInvalidState() {
            return invalidState;
        }

        public String getReceiveType() {
            return receiveType;
        }
    }
}
