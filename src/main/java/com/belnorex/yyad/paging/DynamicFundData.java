/*
 * A decoded list of fund items, each made only of strings that are returned as they stand: the
 * fund's name and type, two rates, a circle's main and sub text, and two description lines.
 */
package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

import java.util.List;

@JsonObject
public class DynamicFundData {
    private List<DynamicFundItem> items;

    public List<DynamicFundItem> getItems() {
        return items;
    }

    @JsonObject
    public static class DynamicFundItem {
        private String name;
        private String fundType;
        /**
         * rate and yearRate stay strings, so no number parsing happens here and any text sent, a
         * percent sign included, is returned unchanged.
         */
        private String rate;
        private String yearRate;
        private String circleText;
        private String circleSubText;
        private String desc1;
        private String desc2;

        public String getName() {
            return name;
        }

        public String getFundType() {
            return fundType;
        }

        public String getRate() {
            return rate;
        }

        public String getYearRate() {
            return yearRate;
        }

        public String getCircleText() {
            return circleText;
        }

        public String getCircleSubText() {
            return circleSubText;
        }

        public String getDesc1() {
            return desc1;
        }

        public String getDesc2() {
            return desc2;
        }
    }
}
