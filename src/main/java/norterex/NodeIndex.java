package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.Nullable;

/** Commits of a repository as graph nodes with their commit time, linked to their parents; each read once, when first asked for. */
final class NodeIndex {
    private final Repository repository;
    private final Map<Object, CommitNode> nodes = new HashMap<>();

    NodeIndex(Repository repository) {
        this.repository = repository;
    }

    /** A node read already, else null. */
    @Nullable
    GraphNode get(Object key) {
        final CommitNode node = nodes.get(key);
        return node != null && !node.isTip() ? node : null;
    }

    /** Reads the commit unless read already; null when the repository has no such commit. */
    @Nullable
    GraphNode find(Object key) {
        final CommitNode node = node((CommitId) key);
        if (node.isTip()) {
            try {
                final RevCommit commit = repository.parseCommit(((CommitId) key).objectId());
                node.setCommitTime(commit.getCommitTime() * 1000L);
                for (RevCommit parent : commit.getParents()) {
                    node.linkParent(node(ObjectIds.toCommitId(parent)));
                }
                node.markReady();
            }
            catch (IOException e) {
                return null;
            }
        }
        return node;
    }

    private CommitNode node(CommitId id) {
        return nodes.computeIfAbsent(id, key -> CommitNode.create(id, true, PushState.unknown, null, false, false));
    }
}
