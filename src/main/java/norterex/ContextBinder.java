package norterex;

import java.util.List;
import java.util.function.Supplier;

/** What a graph's commands act on: the selected rows and their repository. */
public final class ContextBinder {
    private volatile RepositoryRoot root;
    private Supplier<List<CommitNode>> selection = List::of;

    public void bind(CommandRegistry commands, Supplier<List<CommitNode>> selection) {
        this.selection = selection;
    }

    public void setRepositoryRoot(RepositoryRoot root) {
        this.root = root;
    }

    public RepositoryRoot getRepositoryRoot() {
        return root;
    }

    public List<CommitNode> getSelection() {
        return selection.get();
    }
}
