/*
 * Push setup stages that GetuiStateMachine.getState reports from its current handler.
 */
package com.torvilor.weimai.push.getui.state;

public enum GetuiState {
	UnInitialized,
	Initializing,
	Initialized,
	Starting,
	Started,
	Stopping,
	Stoped,
	UnInitializing,

}
