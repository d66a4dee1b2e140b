package norterex;

/**
 * Sleeping without a checked exception.
 */
public final class Sleeper {
    private Sleeper() {
    }

    /**
     * An interrupt ends the sleep early and stays set for the caller to see.
     */
    public static void sleep(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
