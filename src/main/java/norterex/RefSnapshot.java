package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** The source of each commit of a commit net: the first ref, in RefOrder, whose history holds it. */
public final class RefSnapshot implements CommitSourceLookup {
    private final Map<CommitId, CommitSource> sources = new HashMap<>();

    @NotNull
    public static RefSnapshot of(@NotNull CommitNet net) {
        final RefSnapshot snapshot = new RefSnapshot();
        for (GitRef ref : CollectionUtil.sorted(net.getRefs().keySet(), RefOrder.DEFAULT)) {
            final CommitSource source = new CommitSource(ref);
            final Deque<CommitId> todo = new ArrayDeque<>();
            todo.push(net.getRefs().get(ref));
            // Stops at commits an earlier ref claimed, so each commit is visited once in all.
            while (!todo.isEmpty()) {
                final WalkEntry entry = net.getEntry(todo.pop());
                if (entry != null && snapshot.sources.putIfAbsent(entry.id(), source) == null) {
                    for (CommitId parent : entry.parents()) {
                        todo.push(parent);
                    }
                }
            }
        }
        return snapshot;
    }

    @Override
    public CommitSource lookup(CommitId id) {
        return sources.get(id);
    }
}
