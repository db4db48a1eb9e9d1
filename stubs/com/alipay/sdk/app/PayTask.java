/* Stand-in for the Alipay SDK's PayTask (not served by any registry): answers unpaid.
 * No Alipay client or cashier exists here, so no page is taken over: payInterceptorWithUrl answers false and
 * the WebView loads the page itself. Only a test may set another answer, with setAnswerForTests. */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static String testResultCode;
    private static String testReturnUrl;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: from now on every payment page is taken over and answered with this result code
     * (Alipay's "9000" means paid) and return url. Pass nulls to go back to answering unpaid.
     */
    public static void setAnswerForTests(String resultCode, String returnUrl) {
        testResultCode = resultCode;
        testReturnUrl = returnUrl;
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        if (testResultCode == null) {
            return false;
        }
        H5PayResultModel result = new H5PayResultModel();
        result.setResultCode(testResultCode);
        result.setReturnUrl(testReturnUrl);
        callback.onPayResult(result);
        return true;
    }
}
