package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitInfoFactory {
    private CommitInfoFactory() {
    }

    /** Details of a parsed commit; the worktree state adds nothing to them yet. */
    @NotNull
    public static CommitDetails create(@NotNull RevCommit commit, @Nullable WorktreeState cache) {
        return new Parsed(commit);
    }

    private static final class Parsed extends CommitDetails {
        private final RevCommit commit;

        Parsed(RevCommit commit) {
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

        @Override
        public @NotNull CommitInfo[] getParentCommits() {
            final CommitInfo[] parents = new CommitInfo[commit.getParentCount()];
            for (int i = 0; i < parents.length; i++) {
                parents[i] = new Parsed(commit.getParent(i));
            }
            return parents;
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
        public String toString() {
            return commit.name();
        }
    }
}
