/*
 * Marker event with no data; only the fact that it was posted matters.
 */
package com.brilarix.notes.notebook.async.search.bus;

public class SearchWhereEvent {
    public SearchWhereEvent(){

    }
}
