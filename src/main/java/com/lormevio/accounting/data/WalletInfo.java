package com.lormevio.accounting.data;

/** The wallet of the signed-in user. */
public class WalletInfo {

    private double balance;

    public double getBalance() {
        return balance;
    }
}
