package norterex;

import java.util.List;

/** Menu entries extensions (e.g. hosting providers) add for a commit. */
public interface LogExtensions {
    List<MenuAction> getCommitActions(RepositoryInfo repository, CommitNode commit);

    List<MenuAction> getRootActions(RepositoryRoot root, CommitNode commit);
}
