package norterex;

/** Shows in the status bar that the Log's commits are being loaded. */
public final class LoaderFilterListener {
    private final GitLogView view;

    public LoaderFilterListener(GitLogView view, CommitFilter filter) {
        this.view = view;
    }

    void loading(boolean busy) {
        SwtUtil.runAsync(() -> view.toolbarModel.setStatus(1, busy ? "Loading commits..." : ""), view);
    }
}
