/*
 * Holds shared check-list constants; the line separator is read once from the system property.
 */
package com.brilarix.notes.notebook.checklistview.interfaces;

public interface Constants {

    String LINES_SEPARATOR = System.getProperty("line.separator");
}
