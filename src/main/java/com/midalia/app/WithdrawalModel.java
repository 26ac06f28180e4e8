/*
 * Holds the six display strings for one withdrawal row; they are set once in the constructor and
 * exposed only through getters, so a row cannot change after creation. WithdrawHistoryActivity
 * builds these and WithdrawalAdapter reads them.
 */
package com.midalia.app;

public class WithdrawalModel {
    private String dateTime;
    private String status;
    private String amount;
    private String orderId;
    private String bankDetails;
    private String confirmTime;

    /**
     * All six parameters are Strings, so swapped arguments still compile and show in the wrong
     * views.
     */
    public WithdrawalModel(String dateTime, String status, String amount, String orderId, String bankDetails, String confirmTime) {
        this.dateTime = dateTime;
        this.status = status;
        this.amount = amount;
        this.orderId = orderId;
        this.bankDetails = bankDetails;
        this.confirmTime = confirmTime;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getBankDetails() {
        return bankDetails;
    }

    public String getConfirmTime() {
        return confirmTime;
    }
}
