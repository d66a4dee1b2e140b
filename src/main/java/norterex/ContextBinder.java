package norterex;

import java.util.List;
import java.util.function.Supplier;

/** Takes what a graph's commands act on (the selected rows and their repository); no command reads it back yet. */
public final class ContextBinder {
    public void bind(CommandRegistry commands, Supplier<List<CommitNode>> selection) {
    }

    public void setRepositoryRoot(RepositoryRoot root) {
    }
}
