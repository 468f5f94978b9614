/*
 * KLSDK.initInterface passes the server message, or an error code text, to these methods.
 */
package com.cyrelia.common;

/**
 * SDK初始化结果监听
 */
public interface InitListener {

    void Success(String msg);

    void fail(String msg);
}
