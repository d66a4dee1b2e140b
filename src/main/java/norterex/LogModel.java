package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Log graph of a repository: its nodes in display order (the working-tree rows on top, then
 * children before parents, newer first).
 */
public class LogModel {
    private List<CommitNode> nodes;

    /** The ref labels log.excludeDecoration names are taken off the nodes. */
    public LogModel(@NotNull LogContext context, @NotNull List<CommitNode> nodes, @NotNull Set rootRefs, @Nullable Set rootIds,
                    boolean complete, boolean filtered, boolean mustVerify, @NotNull Set<GitRef> peerRefs,
                    @NotNull LogRepositoryData repoData, @NotNull HeadLinker linker, @NotNull WorkTreeStateProvider workTree,
                    @NotNull ProgressReporter progress, @NotNull Set selectedIds, @Nullable LogConfig config) {
        if (config != null) {
            for (CommitNode node : nodes) {
                node.applyList(node.getRefEntries().stream().filter(entry -> !config.isExcluded(entry.ref())).toList());
            }
        }
        this.nodes = List.copyOf(linker.link(nodes, config));
    }

    /** An empty model for a build that fills it with setData (LogInitializer). */
    public LogModel(@NotNull LogRepository repository, @NotNull LogSettings settings, @Nullable LogPreferences preferences,
                    @NotNull LogOptions options, @NotNull ClientEnvironmentFactory factory, @NotNull GraphStore store,
                    @NotNull LogListener listener) {
        nodes = List.of();
    }

    /** Takes the graph the builder built. */
    public void setData(@NotNull LogBuilder builder, @NotNull CommitGraphModel graph, @NotNull EnvironmentInfo environment) {
        final LogModel built = graph.getModel();
        nodes = built.nodes;
    }

    /**
     * Sorts the nodes children first and, of the nodes whose children in the list are placed, the
     * newest first (stable for equal times).
     */
    public static void prepareNodes(@NotNull List<CommitNode> nodes) {
        final Map<CommitNode, Integer> position = new HashMap<>();
        final Map<CommitNode, Integer> children = new HashMap<>();
        final Set<CommitNode> members = new HashSet<>(nodes);
        for (CommitNode node : nodes) {
            position.put(node, position.size());
            for (GraphNode child : node.getChildren()) {
                if (members.contains(child)) {
                    children.merge(node, 1, Integer::sum);
                }
            }
        }
        final PriorityQueue<CommitNode> ready = new PriorityQueue<>(Comparator.comparingLong(CommitNode::getTimestamp).reversed()
                .thenComparing(position::get));
        nodes.stream().filter(node -> !children.containsKey(node)).forEach(ready::add);
        final List<CommitNode> sorted = new ArrayList<>();
        while (!ready.isEmpty()) {
            final CommitNode node = ready.poll();
            sorted.add(node);
            for (Object parent : node.getParents()) {
                if (members.contains(parent) && children.merge((CommitNode) parent, -1, Integer::sum) == 0) {
                    ready.add((CommitNode) parent);
                }
            }
        }
        nodes.clear();
        nodes.addAll(sorted);
    }

    @NotNull
    public List<CommitNode> getNodes() {
        return nodes;
    }
}
