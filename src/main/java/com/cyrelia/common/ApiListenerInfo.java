/*
 * No-op callback base class; callers override onSuccess to receive a result object.
 */
package com.cyrelia.common;

/**
 * 接口结果监听
 */
public class ApiListenerInfo {

    public void onSuccess(Object response) {
    }
}
