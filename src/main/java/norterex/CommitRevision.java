/*
 * A revision given by a commit id; its name and its display name are both the commit id's name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public record CommitRevision(@NotNull CommitId commitId) implements RevisionSpec, Revision {
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public String getName() {
        return commitId.getName();
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return commitId.getName();
    }
}
