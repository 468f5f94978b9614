/*
 * One element of PayListResult's payList, holding a long overdrawn value and two strings, payChar
 * and payName.
 */
package com.cyrelia.model;

/**
 * 支付方式
 */
public class PayItem {

    private long overdrawn;
    private String payChar;
    private String payName;

    public void setOverdrawn(long overdrawn) {
        this.overdrawn = overdrawn;
    }

    public void setPayChar(String payChar) {
        this.payChar = payChar;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }
}
