/*
 * Stand-in for the maker's event bus library (com.azoft.events): one posted event, built with
 * data(...) and single(), then post() or postTo(target). See Events.
 */
package com.azoft.events;

public class Event {

    private final int mId;
    private final String mKey;
    private Object[] mData = new Object[0];
    private boolean mSingle;
    private volatile boolean mCancelled;
    private Object mTarget;

    Event(final int id, final String key) {
        mId = id;
        mKey = key;
    }

    public Event data(final Object... values) {
        mData = values == null ? new Object[]{null} : values;
        return this;
    }

    public Event single() {
        mSingle = true;
        return this;
    }

    public Event post() {
        return Events.dispatch(this, null);
    }

    public Event postTo(final Object target) {
        return Events.dispatch(this, target);
    }

    public void cancel() {
        mCancelled = true;
        Events.cancel(this);
    }

    public void sendResult(final Object result) {
        Events.sendStatus(this, EventCallback.Status.RESULT, result, null);
    }

    public int getId() {
        return mId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return getData(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(final int index) {
        return index < mData.length ? (T) mData[index] : null;
    }

    String getKey() {
        return mKey;
    }

    boolean isSingle() {
        return mSingle;
    }

    boolean isCancelled() {
        return mCancelled;
    }

    Object getTarget() {
        return mTarget;
    }

    void setTarget(final Object target) {
        mTarget = target == null ? null : Events.Screens.keyOf(target);
    }
}
