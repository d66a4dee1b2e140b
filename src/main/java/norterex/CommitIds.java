package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitIds {
    private CommitIds() {
    }

    /** The abbreviated id, as git shows it. */
    @NotNull
    public static String toDisplayString(@NotNull CommitId id) {
        return id.getName().substring(0, 7);
    }
}
