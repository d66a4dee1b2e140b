package norterex;

import java.util.List;

/** Adds the working-tree rows to a Log model's nodes. */
public interface HeadLinker {
    HeadLinker NONE = (nodes, config) -> nodes;

    List<CommitNode> link(List<CommitNode> nodes, LogConfig config);
}
