package norterex;

/** Lanes of HEAD's first-parent line: ahead of the upstream (before and from a merge), in it; OFF_LINE elsewhere. */
public enum LaneState implements PendingState {
    LOCAL, LOCAL_MERGED, UPSTREAM, OFF_LINE;

    @Override
    public String getName() {
        return name();
    }
}
