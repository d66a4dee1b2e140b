package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Shell;

/** A Log window's commit filter: the text of its bar's filter field, read at each load. */
public final class CommitFilters {
    private ToolbarModel toolbar;

    public void attach(Shell shell) {
        toolbar = ((GitLogView) shell.getData("log")).toolbarModel;
    }

    public CommitFilter get(int index) {
        return new CommitFilter(Objects.requireNonNullElse(toolbar.getFilterText(), ""));
    }
}
