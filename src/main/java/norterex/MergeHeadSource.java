package norterex;

import java.util.List;

/** The commits a merge in progress joins. */
public class MergeHeadSource extends HeadSource {
    private final List<CommitId> ids;

    public MergeHeadSource(List<CommitId> ids) {
        this.ids = List.copyOf(ids);
    }

    @Override
    List<CommitId> getIds() {
        return ids;
    }
}
