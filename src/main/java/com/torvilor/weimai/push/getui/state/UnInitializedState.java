/*
 * First setup stage: handle queues push SDK initialization. Before queuing it, the machine moves
 * to Initializing, so a client ID broadcast that follows finds the machine waiting. No
 * after-callback is given.
 */
package com.torvilor.weimai.push.getui.state;

import com.torvilor.weimai.push.getui.GetuiCallback;
import com.torvilor.weimai.push.getui.task.SdkInitTask;

class UnInitializedState extends StateHandler {
    public UnInitializedState() {
        super(GetuiState.UnInitialized);
    }

    @Override
    public synchronized void handle() {

        SdkInitTask task = new SdkInitTask(new GetuiCallback() {
            @Override
            public void run() {
                GetuiStateMachine.getInstance().setHandler(new InitializingState());
            }
        }, null);
        task.start();

    }
}
