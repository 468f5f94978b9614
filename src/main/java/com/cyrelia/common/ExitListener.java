/*
 * KLSDK.exit passes "exit" to ExitSuccess and "cancel" to fail.
 */
package com.cyrelia.common;

/**
 * 退出确认结果监听
 */
public interface ExitListener {

    void ExitSuccess(String response);

    void fail(String response);
}
