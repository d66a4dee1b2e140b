/*
 * A menu action titled "Reset HEAD..."; its constructor arguments are not stored.
 */
package norterex;

public final class ResetHeadWithOptionsAction extends MenuAction {
    public ResetHeadWithOptionsAction(ResetHeadAction reset, PanelHost host, LogContext context, GraphController controller) {
        super("Reset HEAD...");
    }
}
