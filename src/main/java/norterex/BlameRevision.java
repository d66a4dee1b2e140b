/*
 * Pairs one commit's details with the file's path in that commit and owns the lines of that file
 * revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The file at path in one commit, with its lines. */
public final class BlameRevision {
    private final CommitDetails commit;
    private final FilePath path;
    /**
     * Field initializers run before the constructor body, so commit and path are still null when
     * RevisionLines receives this.
     */
    final RevisionLines lines = new RevisionLines(this);

    BlameRevision(CommitDetails commit, FilePath path) {
        this.commit = commit;
        this.path = path;
    }

    @NotNull
    public CommitDetails getCommit() {
        return commit;
    }

    public CommitId getCommitId() {
        return commit.getCommitId();
    }

    public FilePath getPath() {
        return path;
    }

    @Override
    public String toString() {
        return commit.getShortName() + ":" + path;
    }
}
