/*
 * When run, passes the view's reloadLog, together with the view itself, to SwtUtil.runAsync.
 */
package norterex;

public final class ReloadTask implements Runnable {
    private final GitLogView view;

    public ReloadTask(GitLogView view, boolean force) {
        this.view = view;
    }

    @Override
    public void run() {
        SwtUtil.runAsync(view::reloadLog, view);
    }
}
