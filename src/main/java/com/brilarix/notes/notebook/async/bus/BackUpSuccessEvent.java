/*
 * Bus event marking a successful backup; the file path argument is not stored.
 */
package com.brilarix.notes.notebook.async.bus;

public class BackUpSuccessEvent {
    public BackUpSuccessEvent(String filePath) {

    }
}
