/*
 * Holds the current push setup stage as a StateHandler in a singleton. advance runs the current
 * handler's handle, which may install the next handler through setHandler, and then returns
 * whichever handler is current afterwards, so a chained step shows up in the result. reset returns
 * to UnInitialized without running anything.
 */
package com.torvilor.weimai.push.getui.state;

public class GetuiStateMachine {
    private static final GetuiStateMachine INSTANCE = new GetuiStateMachine();

    private StateHandler handler = new UnInitializedState();

    public static GetuiStateMachine getInstance() {
        return INSTANCE;
    }


    synchronized void setHandler(StateHandler handler) {
        this.handler = handler;
    }

    synchronized StateHandler getHandler() {
        return this.handler;
    }

    public GetuiState getState() {
        return handler.getState();
    }

    public StateHandler advance() {
        getHandler().handle();
        return getHandler();
    }

    public void reset() {
        this.handler = new UnInitializedState();
    }

}
