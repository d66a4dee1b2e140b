package norterex;

import org.jetbrains.annotations.NotNull;

/** A local or remote-tracking branch; equal to a RefSpec of the same name. */
public final class BranchRef extends RefSpec {
    BranchRef(@NotNull String name) {
        super(name);
    }
}
