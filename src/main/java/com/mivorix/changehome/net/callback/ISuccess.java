/*
 * Receives the response body as a string after a successful request.
 */
package com.mivorix.changehome.net.callback;

/**
 * 请求成功回调
 */
public interface ISuccess {
    void onSuccess(String response);
}
