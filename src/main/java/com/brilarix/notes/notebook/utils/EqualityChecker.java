/*
 * Compares two arrays element by element with equals, stopping at the first mismatch.
 */
package com.brilarix.notes.notebook.utils;

public class EqualityChecker {
    public static synchronized boolean check(Object[] objects1, Object[] objects2) {
        boolean result = objects1.length == objects2.length;

        if (result) {
            for (int i = 0; i < objects1.length; i++) {
                Object object1 = objects1[i];
                Object object2 = objects2[i];

                // Two nulls at the same index count as equal, and null against a value is decided
                // by that value's equals(null). Arrays of different lengths are unequal, and a
                // null array throws NullPointerException.
                if (object1 != null) {
                    result = result && object1.equals(object2);
                } else if (object2 != null) {
                    result = result && object2.equals(object1);
                }

                if (!result) {
                    return result;
                }
            }
        }

        return result;
    }
}
