package norterex;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Loads commits of a repository into a graph of its own and runs visitors over it; the visitors read further
 * commits through the view as they go (NodeIndex). Any thread; the view shows nothing on screen.
 */
public final class GraphWalker {
    private final GraphView view = new GraphView();

    void loadCommits(List<CommitId> commits, Supplier<NodeIndex> index, WalkOrder order) {
        view.nodes = index.get();
        commits.stream().filter(Objects::nonNull).forEach(view.nodes::find);
    }

    void walk(GraphVisitor visitor) {
        visitor.run(view);
    }
}
