package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Filters the Log by a text: it shows the commits whose message, author, committer or id contain
 * it (ignoring case), each linked to its nearest shown ancestors, through derived edges where the
 * commits between are hidden.
 */
public class CommitFilter {
    /** Makes the shown copy of a node with the given ref entries. */
    public interface Copier {
        CommitNode copy(CommitNode source, List<RefEntry> refs, boolean visible);
    }

    @NotNull
    private final String text;

    public CommitFilter(@NotNull String text) {
        this.text = text.toLowerCase(Locale.ROOT);
    }

    /** No text: every commit matches, so there is nothing to filter. */
    public boolean isEmpty() {
        return text.isEmpty();
    }

    public boolean matches(@NotNull CommitNode node, @NotNull RepositoryWrapper repo, @NotNull String text) {
        return Stream.of(node.getMessage(), node.getAuthorLabel(), node.getCommitterLabel(), String.valueOf(node.getCommitId()))
                .anyMatch(value -> value != null && value.toLowerCase(Locale.ROOT).contains(text));
    }

    /** A collector that keeps copies of the matching nodes; it asks for a publish after each match. */
    @NotNull
    public NodeCollector createCollector(@NotNull Copier copier, @NotNull BiPredicate<GraphNode, String> matcher) {
        return new StepCountingCollector() {
            private final Map<CommitId, CommitId[]> walked = new HashMap<>();
            private final Set<RefEntry> hidden = new HashSet<>();

            @Override
            boolean collect(CommitNode node, CommitId[] parentIds) {
                walked.put(node.getCommitId(), parentIds);
                if (!matcher.test(node, text)) {
                    hidden.addAll(node.getRefEntries());
                    return false;
                }
                final CommitNode copy = copier.copy(node, node.getRefEntries(), true);
                copy.markReady();
                nodes.add(copy);
                byId.put(copy.getCommitId(), copy);
                return true;
            }

            /** Returns the ref entries of the hidden commits. */
            @Override
            public Set<RefEntry> finish(boolean complete, Function<CommitId, CommitNode> placeholder) {
                final Set<CommitNode> shown = new HashSet<>(nodes);
                for (CommitNode node : nodes) {
                    final List<CommitNode> derived = new ArrayList<>();
                    for (CommitId id : walked.get(node.getCommitId())) {
                        if (byId.containsKey(id)) {
                            node.linkParent(byId.get(id));
                        }
                        else {
                            addNearestShown(id, derived);
                        }
                    }
                    derived.forEach(parent -> LogGraphBuilder.addParentEdge(node, parent, shown));
                }
                return hidden;
            }

            private void addNearestShown(CommitId start, List<CommitNode> out) {
                final Set<CommitId> seen = new HashSet<>();
                final Deque<CommitId> todo = new ArrayDeque<>(List.of(start));
                while (!todo.isEmpty()) {
                    final CommitId id = todo.poll();
                    steps++;
                    final CommitNode node = byId.get(id);
                    if (node != null && !out.contains(node)) {
                        out.add(node);
                    }
                    else if (node == null && seen.add(id) && walked.containsKey(id)) {
                        todo.addAll(List.of(walked.get(id)));
                    }
                }
            }
        };
    }
}
