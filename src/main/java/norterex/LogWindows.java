package norterex;

import java.io.File;
import java.util.Objects;
import java.util.Set;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.Services;
import com.miratra.norterex.StartRequest;
import org.eclipse.jgit.util.FS;

/** The Log windows: opens one for a request, and tells them when a repository changed. Callable from any thread. */
public final class LogWindows implements Repository, Refresher {
    /** The Log windows' handlers of changed repositories (AbstractEventHandler). */
    final EventHub hub = new EventHub();
    private final LayoutSettings layout = new LayoutSettings();
    private final SettingsRegistry settings = new SettingsRegistry();
    private volatile AppContext context;
    /** A Log window's commit controller; MainWindows sets it, with its message store and commit service. */
    volatile java.util.function.Function<CommitHost, CommitController> commits;

    public void setContext(AppContext context) {
        this.context = context;
    }

    public void open(StartRequest request) {
        final File dir = new File(request.getPath());
        final File root = Objects.requireNonNullElse(GitRepository.findWorkTreeRoot(dir, FS.DETECTED), dir);
        final String anchor = request.getAnchorCommit();
        Ui.syncExec(() -> new GitLogView(new LogTarget(() -> root, FilePath.ROOT), new BranchSelection(anchor != null
            ? Revision.of(anchor) : null, null), LogMode.REPOSITORY, new Services(context, this, root)).reloadLog());
    }

    /** A Log of the target's file (a repository's for the root path), first selecting start. */
    @Override
    public void open(LogTarget target, CommitId start) {
        Ui.syncExec(() -> new GitLogView(target, new BranchSelection(start != null ? Revision.of(start.getName()) : null, null),
            target.getFile().isEmpty() ? LogMode.REPOSITORY : LogMode.FILE, new Services(context, this, target.getRoot().getDirectory())).reloadLog());
    }

    public void changed(File root) {
        hub.fire(Set.of(root));
    }

    /** Known repositories have no display names of their own: the registry keeps paths only. */
    public RepositoryEntry find(File dir) {
        return null;
    }

    public SettingsRegistry getSettingsRegistry() {
        return settings;
    }

    public LayoutSettings getLayoutSettings() {
        return layout;
    }
}
