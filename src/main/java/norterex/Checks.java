/*
 * Static forwards to Preconditions. notNull and checkNotNull are the same call under two names,
 * and each returns its argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The name some files use for Preconditions. */
public final class Checks {
    private Checks() {
    }

    @NotNull
    public static <T> T notNull(@Nullable T value) {
        return Preconditions.checkNotNull(value);
    }

    @NotNull
    public static <T> T checkNotNull(@Nullable T value) {
        return Preconditions.checkNotNull(value);
    }

    public static void check(boolean condition) {
        Preconditions.check(condition);
    }
}
