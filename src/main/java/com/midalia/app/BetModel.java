/*
 * Holds one bet as strings: the chosen digit, the points staked, the bet type and an optional
 * panna type.
 */
package com.midalia.app;

public class BetModel {
    private String digit;
    private String points;
    private String type;
    private String pannaType;

    public BetModel(String digit, String points, String type) {
        this.digit = digit;
        this.points = points;
        this.type = type;
    }
    /**
     * The three-argument constructor leaves pannaType null.
     */
    public BetModel(String digit, String points, String type, String pannaType) {
        this.digit = digit;
        this.points = points;
        this.type = type;
        this.pannaType = pannaType;
    }

    public String getDigit() { return digit; }
    /**
     * getNumber returns the same field as getDigit, and getAmount the same as getPoints.
     */
    public String getNumber() { return digit; }
    public String getPoints() { return points; }
    public String getAmount() { return points; }

    public String getBetType() {
        return type;
    }
    public String getType() {
        return type;
    }
    public String getPannaType() {
        return pannaType;
    }

    /**
     * Changes the value that both getPoints and getAmount return.
     */
    public void setAmount(String amount) {
        this.points = amount;
    }
}
