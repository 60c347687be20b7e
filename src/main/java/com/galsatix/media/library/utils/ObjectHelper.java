package com.galsatix.media.library.utils;

/**
 * Helper utility class to support Object inputs and requirements.
 *
 */
public final class ObjectHelper {

    /**
     * This throws even when invoked through reflection, so the class never has instances.
     */
    private ObjectHelper() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Test if two objects are equal via equals.
     * @param o1 the first object, nullable
     * @param o2 the second object, nullable
     * @return true if o1 equals o2, false otherwise (or by null)
     */
    public static boolean equals(Object o1, Object o2) {
        // The identity check covers both-null and same-object. A non-null o1 with a null o2 goes
        // to o1.equals(null).
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * Returns the hashCode of the given object or 0 if the object is null.
     * @param o the object to get the hash code from
     * @return the hash code or 0
     */
    public static int hashCode(Object o) {
        // A null object hashes to 0, so null-safe hashCode implementations can combine it without
        // a check.
        return o != null ? o.hashCode() : 0;
    }

    /**
     * Verifies if object is not null otherwise throws NullPointerException.
     * @param object an object
     * @param message the message to use with the NullPointerException
     * @param <T> the value type
     * @return object
     * @throws NullPointerException if object is null
     */
    public static <T> T requireNonNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        // The argument is returned unchanged so the check can be used inline in an assignment.
        return object;
    }

    /**
     * Verifies if value is positive and throws IllegalArgumentException.
     * @param value the value to verify
     * @param name the name of the value
     * @return the value itself
     * @throws IllegalArgumentException if value is <= 0
     */
    public static int verifyPositive(int value, String name) {
        // Zero is rejected too. verifyPositive(0, "count") throws "count > 0 required but it was
        // 0".
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
        return value;
    }

    /**
     * Verifies if value is positive and throws IllegalArgumentException.
     * @param value the value to verify
     * @param name the name of the value
     * @return the value itself
     * @throws IllegalArgumentException if value is <= 0
     */
    public static long verifyPositive(long value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        }
        return value;
    }

    /**
     * Compare two long values. Same as Long.compare(long x, long y) in Java 7+.
     * @param x the first long to compare
     * @param y the second long to compare
     * @return the result
     */
    public static int compare(long x, long y) {
        // This compares rather than subtracts, because x - y overflows for values like x =
        // Long.MIN_VALUE, y = 1.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Compare two int values. Same as Integer.compare(int x, int y) in Java 7+.
     * @param x the first int to compare
     * @param y the second int to compare
     * @return the result
     */
    public static int compare(int x, int y) {
        // This compares rather than subtracts, because x - y overflows for values like x =
        // Integer.MIN_VALUE, y = 1.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}
