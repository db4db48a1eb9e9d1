package com.torvilor.weimai.net.handler;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * 返回JSON(对象或数组)的回调, 子类重写onSuccess/onFailure
 */
public class JsonResponseHandler extends JsonHttpResponseHandler implements ResponseHandler {
}
