package norterex;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/** The services of one repository with the handle that serializes their writes. */
public final class RepositoryServices {
    @NotNull
    private final ServiceHandle handle;
    @NotNull
    private final ServiceFactory factory;
    private final Map<CommitId, WalkEntry> nodeCache = new HashMap<>();

    public RepositoryServices(@NotNull ServiceHandle handle, @NotNull ServiceFactory factory) {
        this.handle = handle;
        this.factory = factory;
    }

    /** Runs the task with the repository, holding the lock its writers take. */
    public void run(@NotNull Consumer<RepositoryWrapper> task) {
        synchronized (handle) {
            task.accept(factory.getRepository());
        }
    }

    /**
     * Reads the commits that ids reach and the node cache lacks; their ids go to newNodes and the
     * commits to the wrapper's commit infos.
     */
    public synchronized void updateNodeCache(@NotNull Set<CommitId> ids, @NotNull Supplier<RepositoryWrapper> repo,
                                             @NotNull NewNodes newNodes, @NotNull CacheUpdateMode mode) {
        // A root may be null: an unborn worktree's HEAD.
        final Deque<CommitId> todo = new ArrayDeque<>();
        ids.stream().filter(Objects::nonNull).forEach(todo::push);
        RepositoryWrapper wrapper = null;
        RevWalk walk = null;
        try {
            while (!todo.isEmpty()) {
                final CommitId id = todo.pop();
                if (nodeCache.containsKey(id)) {
                    continue;
                }
                if (walk == null) {
                    wrapper = repo.get();
                    walk = new RevWalk(wrapper.getRepository());
                }
                final RevCommit commit = walk.parseCommit(ObjectIds.toObjectId(id));
                final CommitId[] parents = new CommitId[commit.getParentCount()];
                for (int i = 0; i < parents.length; i++) {
                    parents[i] = ObjectIds.toCommitId(commit.getParent(i));
                    todo.push(parents[i]);
                }
                nodeCache.put(id, new WalkEntry(id, parents, commit.getCommitTime() * 1000L, false));
                wrapper.getCommitInfos().put(id, commit);
                newNodes.getNodes().add(id);
            }
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
        finally {
            if (walk != null) {
                walk.close();
            }
        }
    }

    /** A debug check: the node cache holds the parents of every commit it holds. */
    public synchronized void checkCommitStore() {
        nodeCache.values().forEach(entry -> Arrays.stream(entry.parents()).forEach(id -> Check.assertTrue(nodeCache.containsKey(id))));
    }

    synchronized Map<CommitId, WalkEntry> getNodes() {
        return new HashMap<>(nodeCache);
    }
}
