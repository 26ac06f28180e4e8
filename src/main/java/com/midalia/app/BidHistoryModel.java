/*
 * Holds one bid history record as strings, filled once by the constructor and exposed only through
 * getters, so a record does not change after it is built.
 */
package com.midalia.app;

public class BidHistoryModel {

    private String gameName;
    private String digits;
    private String points;
    private String session;
    private String bidType;
    private String dateTime;
    private String status;
    /**
     * Used by BidHistoryAdapter only when the status contains WIN; an empty string or "0" there
     * shows a win with no amount.
     */
    private String winAmount;

    public BidHistoryModel(
            String gameName,
            String digits,
            String points,
            String session,
            String bidType,
            String dateTime,
            String status,
            String winAmount
    ) {
        this.gameName = gameName;
        this.digits = digits;
        this.points = points;
        this.session = session;
        this.bidType = bidType;
        this.dateTime = dateTime;
        this.status = status;
        this.winAmount = winAmount;
    }

    public String getGameName() { return gameName; }

    public String getDigits() { return digits; }

    public String getPoints() { return points; }

    public String getSession() { return session; }

    public String getBidType() { return bidType; }

    public String getDateTime() { return dateTime; }

    public String getStatus() { return status; }

    public String getWinAmount() { return winAmount; }
}
