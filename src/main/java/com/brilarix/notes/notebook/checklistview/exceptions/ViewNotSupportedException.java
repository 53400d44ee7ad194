/*
 * Checked exception with no message or state of its own.
 */
package com.brilarix.notes.notebook.checklistview.exceptions;

public class ViewNotSupportedException extends Exception {
}
