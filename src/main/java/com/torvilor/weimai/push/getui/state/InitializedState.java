/*
 * Runs once the client ID is known. When a user is logged in, it uploads the ID, passing through
 * Starting while the upload is queued and reaching Started after it finishes; with no login it
 * stays Initialized.
 */
package com.torvilor.weimai.push.getui.state;

import com.torvilor.weimai.util.UserPrefs;
import com.torvilor.weimai.push.getui.GetuiCallback;
import com.torvilor.weimai.push.getui.task.ClientIdUpdateTask;

class InitializedState extends StateHandler {
    public InitializedState() {
        super(GetuiState.Initialized);
    }

    @Override
    public void handle() {
        if (UserPrefs.isLoggedIn()) {
            ClientIdUpdateTask task = new ClientIdUpdateTask(new GetuiCallback() {
                @Override
                public void run() {
                    // Runs on the calling thread before the upload is queued.
                    GetuiStateMachine.getInstance().setHandler(new StartingState());
                }
            }, new GetuiCallback() {
                @Override
                public void run() {
                    // Runs on the getui background thread once the upload's execute returns.
                    GetuiStateMachine.getInstance().setHandler(new StartedState());
                }
            });
            task.start();
        }
    }
}
