/*
 * Pair of hooks marking when a request starts and ends.
 */
package com.mivorix.changehome.net.callback;

/**
 * 请求开始、结束的回调
 */
public interface IRequest {
    void onRequestStart();
    void onRequestEnd();
}
