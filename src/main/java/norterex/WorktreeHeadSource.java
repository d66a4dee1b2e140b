package norterex;

import java.util.List;

/** The commits a linked worktree is merging. */
public class WorktreeHeadSource extends HeadSource {
    private final WorktreeStatus status;

    public WorktreeHeadSource(WorktreeStatus status) {
        this.status = status;
    }

    @Override
    List<CommitId> getIds() {
        return status.mergeHeads();
    }
}
