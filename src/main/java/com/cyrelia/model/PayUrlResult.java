/*
 * KLSDK.payment loads payUrl in a WebView when result is true and hands this object back once that
 * page closes.
 */
package com.cyrelia.model;

/**
 * 中心化支付下单结果
 */
public class PayUrlResult extends BaseResult {

    private String payUrl;
    private String billNo;

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
