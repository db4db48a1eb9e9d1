/*
 * Waits for a stored client ID. Once one exists, it installs InitializedState and advances
 * straight into it, so the upload starts within the same call; without an ID it stays put until
 * the receiver advances it again.
 */
package com.torvilor.weimai.push.getui.state;

import com.torvilor.weimai.util.UserPrefs;

import org.apache.commons.lang3.StringUtils;

class InitializingState extends StateHandler {
    public InitializingState() {
        super(GetuiState.Initializing);
    }

    @Override
    public void handle() {
        if (!StringUtils.isEmpty(UserPrefs.getGetuiClientId())) {
            GetuiStateMachine.getInstance().setHandler(new InitializedState());
            GetuiStateMachine.getInstance().advance();
        }
    }
}
