/*
 * Called on request failure; it carries no details, unlike IError.
 */
package com.mivorix.changehome.net.callback;

/**
 * 请求失败回调
 */
public interface IFailure {
    void onFailure();
}
