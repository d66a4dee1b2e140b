package norterex;

import org.jetbrains.annotations.NotNull;

/** Names a commit: a ref (RefSpec) or a commit id (CommitRevision). */
public interface RevisionSpec {
    @NotNull
    String getDisplayName();
}
