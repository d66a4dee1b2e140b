package norterex;

/** Orders the graph's commits; takes effect when the graph has sort options. */
public final class SortAction extends MenuAction {
    public SortAction(SortOrder order, GraphController controller, ActionGroup group) {
        super(order.name(), group);
    }
}
