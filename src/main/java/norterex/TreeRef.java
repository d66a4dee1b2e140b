package norterex;

import org.jetbrains.annotations.Nullable;

/** The tree to read files from: the working tree, a commit's or a revision's. */
public final class TreeRef {
    public static final TreeRef WORKING_TREE = new TreeRef(null, null);

    @Nullable
    private final CommitId commitId;
    @Nullable
    private final RevisionSpec revision;

    private TreeRef(@Nullable CommitId commitId, @Nullable RevisionSpec revision) {
        this.commitId = commitId;
        this.revision = revision;
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public RevisionSpec getRevision() {
        return revision;
    }
}
