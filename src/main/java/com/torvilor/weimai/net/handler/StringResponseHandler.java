package com.torvilor.weimai.net.handler;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 返回文本的回调, 子类实现onSuccess(int, Header[], String)和onFailure(int, Header[], String, Throwable)
 */
public abstract class StringResponseHandler extends TextHttpResponseHandler implements ResponseHandler {
}
