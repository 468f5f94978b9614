/*
 * Receives an async request's outcome: a result object or integer error code.
 */
package com.cyrelia.network.api;

/**
 * 接口请求（状态）异步回调接口
 */
public interface ResultCallback {
    void onSuccess(Object result);

    void onError(int code);
}
