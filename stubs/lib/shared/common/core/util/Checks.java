/*
 * Stand-in for the shared helper library's Checks: argument checks.
 */
package lib.shared.common.core.util;

public final class Checks {

    private Checks() {
    }

    /** Returns the value, or throws a NullPointerException with the message when it is null. */
    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
