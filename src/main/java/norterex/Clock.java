/*
 * Returns wall-clock time in epoch milliseconds through a single static call.
 */
package norterex;

public final class Clock {
    private Clock() {
    }

    public static long millis() {
        return System.currentTimeMillis();
    }
}
