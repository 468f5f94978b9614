/*
 * Real-name status reply with three int fields, isnonage, isautonym and type. Each reads 0 until
 * its setter runs.
 */
package com.cyrelia.model;

/**
 * 实名认证信息
 */
public class ResCertificate extends BaseResult {

    private int isnonage;
    private int isautonym;
    private int type;

    public int getIsnonage() {
        return isnonage;
    }

    public void setIsnonage(int isnonage) {
        this.isnonage = isnonage;
    }

    public int getIsautonym() {
        return isautonym;
    }

    public void setIsautonym(int isautonym) {
        this.isautonym = isautonym;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
