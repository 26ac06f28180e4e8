/*
 * Plain value holder for one deposit row. The constructor sets all six display strings and there
 * are no setters, so a row never changes after creation. The history screen passes amount and
 * status already formatted, for example "₹500" and upper-cased status text.
 */
package com.midalia.app;

public class DepositModel {

    private String dateTime;
    private String status;
    private String amount;
    private String orderId;
    private String type;
    private String confirmTime;

    public DepositModel(String dateTime, String status, String amount, String orderId, String type, String confirmTime) {
        this.dateTime = dateTime;
        this.status = status;
        this.amount = amount;
        this.orderId = orderId;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public String getConfirmTime() {
        return confirmTime;
    }
}
