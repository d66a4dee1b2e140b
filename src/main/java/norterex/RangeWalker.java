package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** The commits of a CommitNet that the included commits reach and the excluded ones do not (git's a ^b). */
public final class RangeWalker {
    private final CommitNet net;
    private final List<CommitId> included = new ArrayList<>();
    private final List<CommitId> excluded = new ArrayList<>();

    public RangeWalker(CommitNet net) {
        this.net = net;
    }

    public void include(CommitId id) {
        included.add(id);
    }

    public void exclude(CommitId id) {
        excluded.add(id);
    }

    /**
     * Adds the range to out in walk order: only commits in within if given, at most limit if
     * given, and following first parents only if asked.
     */
    public void collect(List<CommitId> out, @Nullable Set<CommitId> within, @Nullable Integer limit, boolean firstParent) {
        final Set<CommitId> range = net.reachable(included, firstParent);
        range.removeAll(net.reachable(excluded, false));
        net.walk(Set.copyOf(included), (entry, n) -> {
            if (range.contains(entry.id()) && (within == null || within.contains(entry.id()))) {
                out.add(entry.id());
            }
            return limit == null || out.size() < limit;
        });
    }
}
