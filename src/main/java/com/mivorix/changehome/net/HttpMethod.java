/*
 * Request kinds; the RAW variants match RestService's body-as-is methods.
 */
package com.mivorix.changehome.net;

/**
 * http请求的方式
 */
public enum HttpMethod {
    GET,
    POST,
    POST_RAW,
    PUT,
    PUT_RAW,
    DELETE,
    UPLOAD
}
