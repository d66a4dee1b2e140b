package norterex;

import java.util.List;

import lombok.Value;

/** What a window has selected for a commit: a repository, or some of its changed files. */
@Value
public class ChangeNode {
    RepositoryRoot repository;
    NodeStatus status;
    NodeFiles files;
    Object selection;

    /** The repository when no file is selected, its one file, or its files. */
    public static ChangeNode of(RepositoryRoot root, List<StatusFiles.Entry> selected) {
        final List<NodeEntry> entries = selected.stream().map(entry -> NodeEntry.of(root, entry)).toList();
        final NodeFile single = entries.size() == 1 ? entries.get(0) : null;
        return new ChangeNode(root, new NodeStatus(single != null, single),
                              new NodeFiles(single != null ? List.of() : entries), entries.isEmpty() ? root : entries);
    }
}
