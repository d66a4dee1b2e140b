package norterex;

/** Shows in the status bar the repository's state the Log was read in. */
public final class FilterModel {
    private final GitLogView view;

    public FilterModel(GitLogView view, Object... unused) {
        this.view = view;
    }

    public void setStatus(StatusState status) {
        view.toolbarModel.setStatus(1, status.text());
    }
}
