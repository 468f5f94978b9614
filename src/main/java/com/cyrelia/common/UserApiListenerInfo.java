/*
 * No-op base class; KLSDK.switchAccount calls onLogout with the parsed logout reply.
 */
package com.cyrelia.common;

/**
 * 用户状态监听
 */
public class UserApiListenerInfo {

    public void onLogout(Object response) {
    }
}
