package norterex;

import java.util.Date;

import lombok.Value;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Git LFS file lock; ours when this clone made it (it is in the local lock file too). */
@Value
public class LfsLock {
    @NotNull
    String id;
    @NotNull
    RepoPath path;
    @Nullable
    String ownerName;
    @NotNull
    Date lockedAt;
    boolean ours;
}
