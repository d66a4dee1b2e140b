package norterex;

import org.jetbrains.annotations.NotNull;

public record CommitRevision(@NotNull CommitId commitId) implements RevisionSpec {
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return commitId.getName();
    }
}
