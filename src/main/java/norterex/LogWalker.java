package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.filter.AndTreeFilter;
import org.eclipse.jgit.treewalk.filter.PathFilterGroup;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the history of paths: the commits that change them, children before parents and newer
 * first, each with its parents rewritten to the nearest such commits (as git log -- path).
 */
public final class LogWalker {
    /** A commit of the path's history; the root ids are the roots it stands for. */
    public record Item(CommitId id, RevCommit data, CommitId[] parentIds, Set<CommitId> rootIds) {
        private static final CommitMarker[] NO_MARKERS = {};

        public CommitId getId() {
            return id;
        }

        /** The walk puts no marks on commits yet. */
        public CommitMarker[] getMarkers() {
            return NO_MARKERS;
        }

        public RevCommit getData() {
            return data;
        }

        /** The commit time in milliseconds. */
        public long getCommitTime() {
            return data.getCommitTime() * 1000L;
        }

        public CommitId[] getParentIds() {
            return parentIds;
        }

        public Set<CommitId> getRootIds() {
            return rootIds;
        }
    }

    /** Runs a task with the repository's lock held. */
    private final Consumer<Consumer<RepositoryWrapper>> runner;

    public LogWalker(@NotNull Consumer<Consumer<RepositoryWrapper>> runner) {
        this.runner = runner;
    }

    /** Gives the items after the first skip ones to the consumer until it returns false or limit (if above 0) items are given. */
    public void walk(@NotNull List<WalkRoot> roots, @Nullable CommitId start, @Nullable CommitId end, int skip, int limit,
                     @NotNull RepositoryWrapper repo, @NotNull Predicate<Item> consumer, @NotNull CancelMonitor monitor) {
        runner.accept(ctx -> {
            final Repository repository = repo.getRepository();
            final Set<String> paths = new HashSet<>();
            roots.forEach(root -> paths.add(root.path().getPath()));
            final TreeFilter filter = paths.contains("") ? TreeFilter.ALL
                    : AndTreeFilter.create(PathFilterGroup.createFromStrings(paths), TreeFilter.ANY_DIFF);
            try (RevWalk walk = new RevWalk(repository)) {
                // Each root is shown by the first commit of the path's history it reaches.
                final Map<CommitId, Set<CommitId>> standsFor = new HashMap<>();
                for (WalkRoot root : roots) {
                    final RevCommit first = firstOf(repository, filter, root.id());
                    if (first != null) {
                        standsFor.computeIfAbsent(ObjectIds.toCommitId(first), k -> new HashSet<>()).add(root.id());
                    }
                }
                walk.sort(RevSort.TOPO);
                walk.sort(RevSort.COMMIT_TIME_DESC, true);
                walk.setTreeFilter(filter);
                if (start != null) {
                    walk.markStart(walk.parseCommit(ObjectIds.toObjectId(start)));
                }
                else {
                    for (WalkRoot root : roots) {
                        walk.markStart(walk.parseCommit(ObjectIds.toObjectId(root.id())));
                    }
                }
                if (end != null) {
                    walk.markUninteresting(walk.parseCommit(ObjectIds.toObjectId(end)));
                }
                int index = 0;
                for (RevCommit commit : walk) {
                    monitor.check();
                    if (index++ < skip) {
                        continue;
                    }
                    final CommitId[] parents = new CommitId[commit.getParentCount()];
                    for (int i = 0; i < parents.length; i++) {
                        parents[i] = ObjectIds.toCommitId(commit.getParent(i));
                    }
                    final CommitId id = ObjectIds.toCommitId(commit);
                    if (!consumer.test(new Item(id, commit, parents, standsFor.getOrDefault(id, Set.of())))
                        || limit > 0 && index - skip >= limit) {
                        return;
                    }
                }
            }
            catch (IOException e) {
                throw new RepositoryException(e);
            }
        });
    }

    @Nullable
    private static RevCommit firstOf(Repository repository, TreeFilter filter, CommitId root) throws IOException {
        try (RevWalk walk = new RevWalk(repository)) {
            walk.setTreeFilter(filter);
            walk.markStart(walk.parseCommit(ObjectIds.toObjectId(root)));
            return walk.next();
        }
    }
}
