package com.torvilor.weimai.net.handler;

import com.loopj.android.http.ResponseHandlerInterface;

/**
 * HttpUtil/MallHttpClient接受的回调类型
 */
public interface ResponseHandler extends ResponseHandlerInterface {
}
