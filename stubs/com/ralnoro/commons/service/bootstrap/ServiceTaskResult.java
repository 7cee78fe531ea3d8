// Stand-in for the maker's commons library: the outcome of one service task.
package com.ralnoro.commons.service.bootstrap;

/**
 * The outcome of one service task.
 */
public class ServiceTaskResult {

    private final State state;
    private final String message;

    public ServiceTaskResult(State state, String message) {
        this.state = state;
        this.message = message;
    }

    public State getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public enum State {
        COMPLETED, FAILED
    }
}
