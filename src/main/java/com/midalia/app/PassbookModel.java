/*
 * Holds one passbook row as display-ready strings plus two flags, set only through the constructor
 * and read through getters by PassbookAdapter. isCredit picks the sign and label color. isBid
 * decides whether the bid fields or the description are shown, so bidPlay, gameName, gameType and
 * market only matter when it is true.
 */
package com.midalia.app;

public class PassbookModel {

    private String cd;
    private String dateTime;
    private String amount;
    private String previousBalance;
    private String finalBalance;
    private String description;
    private boolean isCredit;

    // Bid details specifically
    private boolean isBid;
    private String bidPlay;
    private String gameName;
    private String gameType;
    private String market;

    /**
     * Argument order must match the call in PassbookActivity.onHistoryLoaded, since most
     * parameters are Strings and a swap would still compile.
     */
    public PassbookModel(String cd, String dateTime, String amount, String previousBalance, String finalBalance, String description,
                         boolean isCredit, boolean isBid, String bidPlay, String gameName, String gameType, String market) {
        this.cd = cd;
        this.dateTime = dateTime;
        this.amount = amount;
        this.previousBalance = previousBalance;
        this.finalBalance = finalBalance;
        this.description = description;
        this.isCredit = isCredit;
        this.isBid = isBid;
        this.bidPlay = bidPlay;
        this.gameName = gameName;
        this.gameType = gameType;
        this.market = market;
    }

    public String getCd() { return cd; }
    public String getDateTime() { return dateTime; }
    public String getAmount() { return amount; }
    public String getPreviousBalance() { return previousBalance; }
    public String getFinalBalance() { return finalBalance; }
    public String getDescription() { return description; }
    public boolean isCredit() { return isCredit; }
    public boolean isBid() { return isBid; }
    public String getBidPlay() { return bidPlay; }
    public String getGameName() { return gameName; }
    public String getGameType() { return gameType; }
    public String getMarket() { return market; }
}
