/*
 * Called with a code and message when a request returns an error.
 */
package com.mivorix.changehome.net.callback;

/**
 * 请求错误回调
 */
public interface IError {
    void onError(int code, String msg);
}
