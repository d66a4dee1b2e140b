package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The Log window a model is built for: the repositories it shows and the one in focus. */
public interface LogContext {
    @Nullable
    RepositoryRoot getFocusedRoot();

    Collection<RepositoryRoot> getRepositories();

    /** The repository the selection is in (by default the focused one). */
    @Nullable
    default RepositoryRoot getRepositoryRoot(boolean focusedOnly) {
        return getFocusedRoot();
    }

    /** The selected graph rows; a context without a graph has none. */
    default List<CommitNode> getSelectedNodes(boolean aggregates, boolean b, boolean c) {
        return List.of();
    }
}
