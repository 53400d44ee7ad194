/*
 * Bus event carrying a lock state as a plain string.
 */
package com.brilarix.notes.notebook.async.bus;

public class LockEvent {
    public String mState;

    public LockEvent(String state) {
        mState = state;
    }

    public String getState() {
        return mState;
    }
}
