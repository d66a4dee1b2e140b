package norterex;

import java.util.ArrayList;
import java.util.List;

/** The commits a node-cache update loaded. */
public final class NewNodes {
    private final List<CommitId> nodes = new ArrayList<>();

    public List<CommitId> getNodes() {
        return nodes;
    }
}
