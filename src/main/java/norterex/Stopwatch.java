package norterex;

/** Times the steps of a task: each lap is the time since the previous one. */
public final class Stopwatch {
    private final long start = Clock.millis();
    private long last = start;

    /** Milliseconds since the previous lap (or the start). */
    public long lap() {
        final long now = Clock.millis();
        final long lap = now - last;
        last = now;
        return lap;
    }

    /** Milliseconds since the start. */
    public long total() {
        return Clock.millis() - start;
    }
}
