package norterex;

import org.jetbrains.annotations.NotNull;

/** Whether a local branch may be moved to match its diverged tracked branch; by default never. */
public interface DivergencePolicy {
    /** Lets a local branch that is only behind be fast-forwarded. */
    DivergencePolicy FAST_FORWARD = new DivergencePolicy() {
        @Override
        public boolean allowFastForward(@NotNull RefSpec local, @NotNull RefSpec tracked) {
            return true;
        }
    };

    default boolean allowFastForward(@NotNull RefSpec local, @NotNull RefSpec tracked) {
        return false;
    }

    default boolean allowLocalRewrite(@NotNull RefSpec local, @NotNull RefSpec tracked) {
        return false;
    }

    default boolean allowRemoteRewrite(@NotNull RefSpec local, @NotNull RefSpec tracked) {
        return false;
    }
}
