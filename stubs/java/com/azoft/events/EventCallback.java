/*
 * Stand-in for the maker's event bus library (com.azoft.events): one status of a posted task,
 * handed to @Events.Callback methods. See Events.
 */
package com.azoft.events;

public class EventCallback {

    enum Status { STARTED, RESULT, ERROR, FINISHED }

    private final Event mEvent;
    private final Status mStatus;
    private final Object mResult;
    private final Throwable mError;

    EventCallback(final Event event, final Status status, final Object result, final Throwable error) {
        mEvent = event;
        mStatus = status;
        mResult = result;
        mError = error;
    }

    public boolean isStarted() {
        return mStatus == Status.STARTED;
    }

    public boolean isResult() {
        return mStatus == Status.RESULT;
    }

    public boolean isError() {
        return mStatus == Status.ERROR;
    }

    public boolean isFinished() {
        return mStatus == Status.FINISHED;
    }

    public int getId() {
        return mEvent.getId();
    }

    @SuppressWarnings("unchecked")
    public <T> T getResult() {
        return (T) mResult;
    }

    public Throwable getError() {
        return mError;
    }

    public Event getEvent() {
        return mEvent;
    }
}
