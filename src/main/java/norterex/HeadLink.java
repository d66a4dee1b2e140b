package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Puts the index row (staged changes or conflicts) and the working-tree row (other changes) on
 * top of the Log: the index row's parents are HEAD and the head source's commits, the
 * working-tree row's parent is the index row if there is one, else those commits.
 */
public final class HeadLink {
    @Nullable
    private final CommitId head;
    @NotNull
    private final HeadSource source;

    public HeadLink(@Nullable CommitId head, @NotNull HeadSource source) {
        this.head = head;
        this.source = source;
    }

    @NotNull
    public List<CommitNode> link(@NotNull List<CommitNode> nodes, @NotNull StatusFiles status) {
        final Map<CommitId, CommitNode> byId = new HashMap<>();
        nodes.forEach(node -> byId.put(node.getCommitId(), node));
        List<CommitNode> parents = new ArrayList<>();
        if (head != null) {
            if (!byId.containsKey(head)) {
                return nodes; // HEAD is not in this Log
            }
            parents.add(byId.get(head));
        }
        for (CommitId id : source.getIds()) {
            final CommitNode node = source.resolve(id, byId);
            if (node != null && !parents.contains(node)) {
                parents.add(node);
            }
        }
        boolean staged = false;
        boolean conflict = false;
        boolean changed = false;
        for (StatusFiles.Entry entry : status.getFiles()) {
            switch (entry.kind()) {
                case ADDED, CHANGED, REMOVED -> staged = true;
                case CONFLICTING -> conflict = true;
                default -> changed = true;
            }
        }
        final List<CommitNode> result = new ArrayList<>();
        if (staged || conflict) {
            final CommitNode index = CommitNode.createIndex(Translator.translate("Index"),
                    conflict ? VirtualCommitStatus.CONFLICTING : VirtualCommitStatus.CHANGED);
            parents.forEach(index::linkParent);
            result.add(index);
            parents = List.of(index);
        }
        if (changed) {
            final CommitNode workingTree = CommitNode.createWorkingTree(Translator.translate("Working tree"), VirtualCommitStatus.CHANGED);
            parents.forEach(workingTree::linkParent);
            result.add(0, workingTree);
        }
        result.addAll(nodes);
        return result;
    }
}
