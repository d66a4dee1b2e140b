package norterex;

import java.util.concurrent.TimeUnit;

/** Work repeated on the background services' timer every delay ms (the first at once, if asked); a failure is logged. */
public abstract class PeriodicTask {
    private final long delay;
    private final boolean firstImmediately;

    protected PeriodicTask(long delay, boolean firstImmediately) {
        this.delay = delay;
        this.firstImmediately = firstImmediately;
    }

    public void start() {
        CoreServices.timer().scheduleWithFixedDelay(() -> {
            try {
                onTick();
            }
            catch (RuntimeException e) {
                LogChannels.get("norterex.periodicTask").warn("periodic task failed", e);
            }
        }, firstImmediately ? 0 : delay, delay, TimeUnit.MILLISECONDS);
    }

    protected abstract void onTick();
}
