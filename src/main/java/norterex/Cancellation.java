package norterex;

public final class Cancellation {
    private Cancellation() {
    }

    /** Throws CancelledException once the monitor's task is cancelled. */
    public static void checkCanceled(CancelMonitor monitor) {
        monitor.check();
    }
}
