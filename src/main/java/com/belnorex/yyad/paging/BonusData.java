/*
 * Decoded bonus answer: one Info object with an int status and the bonus and balance as strings,
 * passed through unparsed.
 */
package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

@JsonObject
public class BonusData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    @JsonObject
    public static class Info {
        private int status;
        private String bonus;
        private String balance;

        public int getStatus() {
            return status;
        }

        public String getBonus() {
            return bonus;
        }

        public String getBalance() {
            return balance;
        }
    }
}
