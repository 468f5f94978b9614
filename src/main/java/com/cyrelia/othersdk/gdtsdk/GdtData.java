/*
 * Holds a single int code, set through setCode and 0 before that.
 */
package com.cyrelia.othersdk.gdtsdk;

/**
 * 广点通唯一用户判断结果
 */
public class GdtData {

    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
