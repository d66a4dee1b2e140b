/*
 * Returns the current time in milliseconds, exactly as Clock.millis reports it.
 */
package norterex;

public final class Timer {
    private Timer() {
    }

    public static long now() {
        return Clock.millis();
    }
}
