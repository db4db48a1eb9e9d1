/*
 * Uploads the current user ID and the stored push client ID to the server from the getui
 * background thread. The response handler's typed methods are empty, so nothing in execute checks
 * the result before the after-callback runs.
 */
package com.torvilor.weimai.push.getui.task;

import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.net.acc.GetuiPushUpdateClientAcc;
import com.torvilor.weimai.net.http.WeimaiHttpResponseHandler;
import com.torvilor.weimai.net.requestparams.GetuiPushUpdateClient;
import com.torvilor.weimai.net.result.BaseApiResult;
import com.torvilor.weimai.net.result.FairyApiResult;
import com.torvilor.weimai.push.getui.GetuiCallback;

public class ClientIdUpdateTask extends BackgroundTask {


    public ClientIdUpdateTask(GetuiCallback beforeCallback, GetuiCallback afterCallback) {
        super(beforeCallback, afterCallback);
    }


    @Override
    protected void execute() {
        GetuiPushUpdateClient client = new GetuiPushUpdateClient();
        // Both values are read when the task runs, not when it is created, so an ID stored between
        // queuing and running is the one sent.
        client.setCurrentUserID(UserPrefs.getUserId());
        client.setClientID(UserPrefs.getGetuiClientId());
        WeimaiHttpResponseHandler h = new WeimaiHttpResponseHandler() {
            public void onSuccessResult(FairyApiResult response) {

            }

            public void onFailureResult(int statusCode, FairyApiResult response) {

            }

            // These overrides route the base callbacks to the typed ones and assume the response
            // arrives as a FairyApiResult.
            @Override
            public void onFailure(int statusCode, BaseApiResult response) {
                onFailureResult(statusCode, (FairyApiResult) response);
            }

            @Override
            public void onSuccess(BaseApiResult response) {
                onSuccessResult((FairyApiResult) response);
            }
        };

        GetuiPushUpdateClientAcc acc = new GetuiPushUpdateClientAcc(client, h);
        // Sync mode is set before access, and the call is made on the getui thread rather than the
        // caller's.
        acc.setSync(true);
        acc.access();
    }
}
