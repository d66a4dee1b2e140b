package norterex;

/** The name the graph code uses for Preconditions. */
public final class Check {
    private Check() {
    }

    public static void assertTrue(boolean condition) {
        Preconditions.checkState(condition);
    }

    public static <T> T assertNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }
}
