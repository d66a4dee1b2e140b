/*
 * Returns the current time in milliseconds, exactly as Clock.millis reports it.
 */
package norterex;

public final class TimeSource {
    private TimeSource() {
    }

    public static long currentMillis() {
        return Clock.millis();
    }
}
