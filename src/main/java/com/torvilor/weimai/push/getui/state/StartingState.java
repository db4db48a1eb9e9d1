/*
 * Stage held while the client ID upload is queued or running; handle does nothing, so advancing
 * here has no effect.
 */
package com.torvilor.weimai.push.getui.state;

class StartingState extends StateHandler {
    public StartingState() {
        super(GetuiState.Starting);
    }

    @Override
    public void handle() {

    }
}
