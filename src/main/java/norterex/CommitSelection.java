package norterex;

import java.util.Set;

/** A commit to select, with the ref it was found by (highlighted while it is selected). */
public record CommitSelection(CommitId commitId, DisplayAnchor anchor, SelectionMode mode) {
    public Set<DisplayAnchor> getRefs() {
        return anchor != null ? Set.of(anchor) : Set.of();
    }
}
