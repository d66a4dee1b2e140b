package norterex;

/** Brings the actions' states up to date before the toolbar is filled. */
public final class LogToolbarUpdater implements ToolbarUpdater {
    private final GitLogView view;

    public LogToolbarUpdater(GitLogView view) {
        this.view = view;
    }

    @Override
    public void update() {
        view.viewController.update();
    }
}
