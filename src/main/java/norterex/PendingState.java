package norterex;

/** A commit's state in the Log: its lane relative to HEAD (LaneState). Pending are HEAD's unpushed, unmerged commits. */
public interface PendingState {
    PendingState PENDING = LaneState.LOCAL;

    String getName();
}
