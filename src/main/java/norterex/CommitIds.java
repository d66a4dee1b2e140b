package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

public final class CommitIds {
    private CommitIds() {
    }

    /** The abbreviated id, as git shows it. */
    @NotNull
    public static String toDisplayString(@NotNull CommitId id) {
        return id.getName().substring(0, Constants.OBJECT_ID_ABBREV_STRING_LENGTH);
    }

    /** The ids of the commit nodes, once each (CommitNode.collectIds under the name the commit menu uses). */
    @NotNull
    public static Set<CommitId> collect(@NotNull List<CommitNode> nodes) {
        return (Set<CommitId>) CommitNode.collectIds(nodes);
    }

    @NotNull
    public static String toShortString(@NotNull CommitId id) {
        return toDisplayString(id);
    }
}
