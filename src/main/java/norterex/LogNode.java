package norterex;

import org.jetbrains.annotations.Nullable;

/** A row of the Log. */
public interface LogNode {
    Object getKey();

    @Nullable
    String getShortName();

    @Nullable
    String getFullName();

    @Nullable
    CommitId getResolvedId();

    /** Whether the row is HEAD's commit. */
    boolean isDetached();
}
