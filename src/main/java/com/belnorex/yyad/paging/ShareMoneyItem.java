/*
 * One decoded share-money round. Only status and bonus have setters, so those two can be changed
 * after decoding, for example status to 5000 once collected; every other field stays as decoded.
 */
package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

/**
 * One share-money round; time is yyyyMMddHHmmss, status as in ServerMessage plus 5000 collected and 6000 missed.
 */
@JsonObject
public class ShareMoneyItem {
    private String projId;
    private String gameName;
    private double betMoney;
    private int awardState;
    private String awardTime;
    private double allBonus;
    /**
     * Fourteen digits in the yyyyMMddHHmmss pattern, parsed with a SimpleDateFormat of that
     * pattern when a Date is needed.
     */
    private String time;
    private int status;
    private String bonus;

    public String getProjId() {
        return projId;
    }

    public String getGameName() {
        return gameName;
    }

    public double getBetMoney() {
        return betMoney;
    }

    public int getAwardState() {
        return awardState;
    }

    public String getAwardTime() {
        return awardTime;
    }

    public double getAllBonus() {
        return allBonus;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }
}
