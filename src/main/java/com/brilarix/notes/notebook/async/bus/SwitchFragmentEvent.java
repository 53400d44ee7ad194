/*
 * Bus event telling subscribers which way to switch fragments, either CHILDREN or PARENT.
 */
package com.brilarix.notes.notebook.async.bus;

public class SwitchFragmentEvent {

    public enum Direction {
        CHILDREN, PARENT
    }

    public Direction direction;

    public SwitchFragmentEvent(Direction direction) {
        this.direction = direction;
    }

}
