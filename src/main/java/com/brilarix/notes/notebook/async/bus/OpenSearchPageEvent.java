/*
 * Marker event with no fields; posting it is the whole signal.
 */
package com.brilarix.notes.notebook.async.bus;

public class OpenSearchPageEvent {
}
