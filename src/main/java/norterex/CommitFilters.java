package norterex;

import org.eclipse.swt.widgets.Shell;

/** A Log window's commit filters; without a filter field yet, each keeps every commit. */
public final class CommitFilters {
    private final CommitFilter none = new CommitFilter("");

    /** Nothing to attach to yet. */
    public void attach(Shell shell) {
    }

    public CommitFilter get(int index) {
        return none;
    }
}
