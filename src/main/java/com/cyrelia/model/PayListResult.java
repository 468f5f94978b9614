/*
 * Payment-list reply: a data string, long gold, money and rate values, a list of PayItem entries,
 * and two int status flags. Only data and the two flags have getters here.
 */
package com.cyrelia.model;

import java.util.List;

/**
 * 游戏内支付信息
 */
public class PayListResult extends BaseResult {

    private String data;
    private long gold;
    private long money;
    private long rate;
    /**
     * null until setPayList runs; the list passed in is stored as is.
     */
    private List<PayItem> payList;
    private int isNonage;
    private int isAutonym;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public void setRate(long rate) {
        this.rate = rate;
    }

    public void setPayList(List<PayItem> payList) {
        this.payList = payList;
    }

    public int getIsNonage() {
        return isNonage;
    }

    public void setIsNonage(int isNonage) {
        this.isNonage = isNonage;
    }

    public int getIsAutonym() {
        return isAutonym;
    }

    public void setIsAutonym(int isAutonym) {
        this.isAutonym = isAutonym;
    }
}
