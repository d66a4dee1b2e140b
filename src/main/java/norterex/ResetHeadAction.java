package norterex;

/** Resets HEAD to the selected commit; the reset comes with the commit menu's Reset. */
public class ResetHeadAction extends MenuAction {
    public ResetHeadAction(PanelHost host, LogContext context, GraphController controller) {
        super("Reset HEAD");
    }
}
