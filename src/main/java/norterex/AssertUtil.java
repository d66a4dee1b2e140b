package norterex;

/** The name the Git-Flow code uses for Preconditions.check. */
public final class AssertUtil {
    private AssertUtil() {
    }

    public static void check(boolean condition) {
        Preconditions.check(condition);
    }
}
