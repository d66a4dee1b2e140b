package norterex;

/** Follows all parents or the first only; takes effect when the graph has walk options. */
public final class FollowParentsAction extends MenuAction {
    public FollowParentsAction(boolean firstParentOnly, GraphController controller, ActionGroup group) {
        super(firstParentOnly ? "First Parent" : "All Parents", group);
    }
}
