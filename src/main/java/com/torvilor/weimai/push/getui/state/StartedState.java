/*
 * Final setup stage after the client ID upload; handle does nothing.
 */
package com.torvilor.weimai.push.getui.state;

class StartedState extends StateHandler {
    public StartedState() {
        super(GetuiState.Started);
    }

    @Override
    public void handle() {

    }
}
