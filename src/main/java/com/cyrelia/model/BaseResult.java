/*
 * Common base for parsed replies: KLSDK branches on result, and msg is the server text it shows in
 * a toast or forwards.
 */
package com.cyrelia.model;

/**
 * 接口返回的基本结果
 */
public class BaseResult {

    private boolean result;
    private String msg;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
