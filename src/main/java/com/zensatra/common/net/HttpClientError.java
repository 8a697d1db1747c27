/*
 * Carries the failure text given to onFailed; from HttpClient it is the exception's toString, such
 * as "java.lang.Exception: HTTP 500".
 */
package com.zensatra.common.net;

/**
 * 网络请求错误
 */
public class HttpClientError {
    public String messages;

    public HttpClientError(String messages) {
        this.messages = messages;
    }
}
