package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The commits besides HEAD that the working-tree rows join: merge heads, a commit being picked. */
public abstract class HeadSource {
    private Map<CommitId, CommitNode> peers = Map.of();

    abstract List<CommitId> getIds();

    /** A path-limited Log shows a commit by the node that stands for it there. */
    public void bind(Map<CommitId, CommitNode> peers) {
        this.peers = peers;
    }

    @Nullable
    CommitNode resolve(CommitId id, Map<CommitId, CommitNode> nodes) {
        return peers.containsKey(id) ? peers.get(id) : nodes.get(id);
    }
}
