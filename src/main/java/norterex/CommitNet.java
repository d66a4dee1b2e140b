package norterex;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit graph a Log walks, kept up to date by CommitNetUpdater: the commits of the refs and
 * roots with their parents and times, which of them are pushed, the refs' commits and upstreams.
 */
public final class CommitNet {
    private final Map<CommitId, WalkEntry> entries = new HashMap<>();
    private final Map<GitRef, CommitId> refs = new HashMap<>();
    private final Map<GitRef, GitRef> upstreams = new HashMap<>();

    synchronized void reset(Map<CommitId, WalkEntry> entries, Map<GitRef, CommitId> refs, Map<GitRef, GitRef> upstreams) {
        this.entries.clear();
        this.entries.putAll(entries);
        this.refs.clear();
        this.refs.putAll(refs);
        this.upstreams.clear();
        this.upstreams.putAll(upstreams);
    }

    /**
     * Visits the commits reachable from roots, children before parents and, of the commits whose
     * children are all visited, the newest first; stops when the visitor returns false.
     */
    public synchronized void walk(@NotNull Set<CommitId> roots, @NotNull CommitVisitor visitor) {
        final Set<CommitId> reachable = reachable(roots, false);
        final Map<CommitId, Integer> children = new HashMap<>();
        for (CommitId id : reachable) {
            for (CommitId parent : entries.get(id).parents()) {
                children.merge(parent, 1, Integer::sum);
            }
        }
        final PriorityQueue<WalkEntry> ready = new PriorityQueue<>(
                Comparator.comparingLong(WalkEntry::time).reversed().thenComparing(e -> e.id().getName()));
        for (CommitId id : reachable) {
            if (!children.containsKey(id)) {
                ready.add(entries.get(id));
            }
        }
        while (!ready.isEmpty()) {
            final WalkEntry entry = ready.poll();
            if (!visitor.process(entry, this)) {
                return;
            }
            for (CommitId parent : entry.parents()) {
                if (children.merge(parent, -1, Integer::sum) == 0 && entries.containsKey(parent)) {
                    ready.add(entries.get(parent));
                }
            }
        }
    }

    /** The commits of the net reachable from ids, through first parents only if asked. */
    synchronized Set<CommitId> reachable(Collection<CommitId> ids, boolean firstParent) {
        final Set<CommitId> seen = new HashSet<>();
        final Deque<CommitId> todo = new ArrayDeque<>();
        ids.stream().filter(Objects::nonNull).forEach(todo::push);
        while (!todo.isEmpty()) {
            final CommitId id = todo.pop();
            final WalkEntry entry = entries.get(id);
            if (entry != null && seen.add(id)) {
                for (int i = 0; i < (firstParent ? Math.min(1, entry.parents().length) : entry.parents().length); i++) {
                    todo.push(entry.parents()[i]);
                }
            }
        }
        return seen;
    }

    @Nullable
    synchronized WalkEntry getEntry(CommitId id) {
        return entries.get(id);
    }

    synchronized Map<GitRef, CommitId> getRefs() {
        return Map.copyOf(refs);
    }

    @Nullable
    public synchronized CommitId getCommitId(@NotNull GitRef ref) {
        return refs.get(ref);
    }

    @Nullable
    synchronized GitRef getUpstream(@NotNull GitRef ref) {
        return upstreams.get(ref);
    }

    /** Ahead and behind counts of a branch against its upstream; null without an upstream. */
    @Nullable
    public TrackingCounts getTracking(@NotNull GitRef ref) {
        final GitRef upstream = getUpstream(ref);
        final CommitId local = getCommitId(ref);
        final CommitId remote = upstream != null ? getCommitId(upstream) : null;
        if (local == null || remote == null) {
            return null;
        }
        final Set<CommitId> ours = reachable(Set.of(local), false);
        final Set<CommitId> theirs = reachable(Set.of(remote), false);
        final int ahead = (int) ours.stream().filter(id -> !theirs.contains(id)).count();
        final int behind = (int) theirs.stream().filter(id -> !ours.contains(id)).count();
        return new TrackingCounts(ahead, behind);
    }
}
