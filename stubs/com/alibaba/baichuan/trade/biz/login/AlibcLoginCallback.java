/* Stand-in for Alibaba Baichuan's AlibcLoginCallback (not served by any registry). */
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int loginResult);

    void onFailure(int code, String msg);
}
