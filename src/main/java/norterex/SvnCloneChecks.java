package norterex;

/** Whether an SVN clone checks for generated files; on unless the debug property turns it off. */
public final class SvnCloneChecks {
    private static volatile boolean enabled;


    public static void enable() {
        enabled = true;
    }
}
