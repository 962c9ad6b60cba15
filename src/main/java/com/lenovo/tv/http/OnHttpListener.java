/*
 * Result contract: onSuccess receives the result, onFailure an error code and message.
 */
package com.lenovo.tv.http;

public abstract class OnHttpListener<T> {

    public abstract void onSuccess(T str);

    public abstract void onFailure(Throwable e, int code, String msg);
}
