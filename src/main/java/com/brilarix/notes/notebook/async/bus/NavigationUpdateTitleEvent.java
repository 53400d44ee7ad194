/*
 * Navigation title event; the title passed to the constructor is discarded.
 */
package com.brilarix.notes.notebook.async.bus;

public class NavigationUpdateTitleEvent {

    public NavigationUpdateTitleEvent(String currentTitle) {
    }
}
