package norterex;

import java.util.List;

/** The commit a cherry-pick or revert in progress applies onto HEAD. */
public class StageHeadSource extends HeadSource {
    private final StageState state;

    public StageHeadSource(StageState state, CommitId head) {
        this.state = state;
    }

    @Override
    List<CommitId> getIds() {
        return List.of(state.getBaseId());
    }
}
