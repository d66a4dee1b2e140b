package norterex;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.FooterLine;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The details of a parsed commit, read from it when asked: a commit keeps its body after its walk
 * is closed. The names are the commit's full and abbreviated ids.
 */
public class ParsedCommitDetails extends CommitDetails {
    @NotNull
    private final RevCommit commit;

    /** The walk state, reader and walk add nothing to the details yet. */
    public ParsedCommitDetails(@NotNull RevCommit commit, @Nullable WalkState state, @Nullable CommitReader reader, @Nullable RevWalk walk) {
        this.commit = commit;
    }

    @Override
    public @NotNull CommitId getCommitId() {
        return ObjectIds.toCommitId(commit);
    }

    @Override
    public @NotNull CommitDetails getInfo(@Nullable WorktreeState cache) {
        return this;
    }

    /** The parents may need parsing before their trees are read. */
    @Override
    public @NotNull CommitInfo[] getParentCommits() {
        final CommitInfo[] parents = new CommitInfo[commit.getParentCount()];
        for (int i = 0; i < parents.length; i++) {
            parents[i] = new ParsedCommitDetails(commit.getParent(i), null, null, null);
        }
        return parents;
    }

    /** The commit's own parents: the walk of a path's Log rewrites them to the path's commits. */
    public List<CommitId> getParentIds() {
        return Arrays.stream(RevCommit.parse(commit.getRawBuffer()).getParents()).map(ObjectIds::toCommitId).toList();
    }

    @Override
    public @NotNull ObjectId getTreeId() {
        return commit.getTree();
    }

    @Override
    public @NotNull AnyObjectId getObjectId() {
        return commit.toObjectId();
    }

    @Override
    public String getShortName() {
        return CommitIds.toDisplayString(getCommitId());
    }

    @Override
    public String getFullName() {
        return commit.name();
    }

    @Override
    public PersonInfo getAuthor() {
        return new PersonInfo(commit.getAuthorIdent());
    }

    @Override
    public PersonInfo getCommitter() {
        return new PersonInfo(commit.getCommitterIdent());
    }

    @Override
    public String getMessage() {
        return commit.getFullMessage();
    }

    @Override
    public List<FooterLine> getEntries() {
        return commit.getFooterLines();
    }

    @Override
    public String toString() {
        return commit.name();
    }
}
