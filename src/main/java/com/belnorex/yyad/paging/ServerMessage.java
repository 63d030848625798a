package com.belnorex.yyad.paging;

import com.belnorex.yyad.utils.JsonObject;

/**
 * The user's share-money state: 1000 can take part, 3000 waits for the draw, 4000 has a bonus to collect.
 */
@JsonObject
public class ServerMessage {
    private int status;
    private String moneyText;

    public int getStatus() {
        return status;
    }

    public String getMoneyText() {
        return moneyText;
    }
}
