/*
 * Bus event reporting a restore outcome through restoreFlag; the constructor ignores the name
 * argument.
 */
package com.brilarix.notes.notebook.async.bus;

public class RestoreEvent {
    public boolean restoreFlag;

    public RestoreEvent(String name, boolean restoreFlag) {
        this.restoreFlag = restoreFlag;
    }

    public boolean isRestoreFlag() {
        return restoreFlag;
    }

}
