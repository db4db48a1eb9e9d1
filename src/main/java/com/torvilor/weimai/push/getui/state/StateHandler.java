/*
 * Base for each setup stage: the GetuiState is fixed at construction, and handle performs that
 * stage's work, possibly installing the next handler.
 */
package com.torvilor.weimai.push.getui.state;

public abstract class StateHandler {
    private final GetuiState state;

    public StateHandler(GetuiState state) {
        this.state = state;
    }

    public GetuiState getState() {
        return this.state;
    }

    public abstract void handle();
}
