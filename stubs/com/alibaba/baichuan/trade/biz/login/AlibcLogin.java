/* Stand-in for Alibaba Baichuan's AlibcLogin (not served by any registry): answers not logged in.
 * There is no Taobao account here, so showLogin() fails and the session has no user id.
 * Only a test may set another answer, with setUserIdForTests. */
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {
    public static final int ERR_NOT_LOGGED_IN = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private static String testUserId;

    private final Session session = new Session();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** For tests only: from now on showLogin() logs in as this Taobao user id. Pass null to go back to failing. */
    public static void setUserIdForTests(String userId) {
        testUserId = userId;
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (testUserId != null) {
            session.userid = testUserId;
            callback.onSuccess(0);
        } else {
            session.userid = null;
            callback.onFailure(ERR_NOT_LOGGED_IN, "not logged in: no Taobao account here");
        }
    }

    public Session getSession() {
        return session;
    }
}
