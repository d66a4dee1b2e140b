package norterex;

/** Refreshes a window as its controller says. */
public class RefreshAction extends MenuAction {
    Runnable refresher;

    public RefreshAction(ErrorHandler errorHandler) {
        super("Refresh");
    }

    @Override
    public void run() {
        refresher.run();
    }
}
