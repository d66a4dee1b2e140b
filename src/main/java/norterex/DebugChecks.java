package norterex;

/** Debug builds check their assert statements. */
public final class DebugChecks {
    /** Applies to the classes loaded from now on. */
    public static void enable() {
        ClassLoader.getSystemClassLoader().setDefaultAssertionStatus(true);
    }
}
