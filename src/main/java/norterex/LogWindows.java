package norterex;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.miratra.norterex.AppContext;
import com.miratra.norterex.Services;
import com.miratra.norterex.StartRequest;
import org.eclipse.jgit.util.FS;

/** The Log windows: opens one for a request, and tells them when a repository changed. Callable from any thread. */
public final class LogWindows implements Repository {
    private final List<Consumer<File>> listeners = new CopyOnWriteArrayList<>();
    private final LayoutSettings layout = new LayoutSettings();
    private final SettingsRegistry settings = new SettingsRegistry();
    private volatile AppContext context;

    public void setContext(AppContext context) {
        this.context = context;
    }

    public void open(StartRequest request) {
        final File dir = new File(request.getPath());
        final File root = Objects.requireNonNullElse(GitRepository.findWorkTreeRoot(dir, FS.DETECTED), dir);
        final String anchor = request.getAnchorCommit();
        Ui.syncExec(() -> new GitLogView(new LogTarget(() -> root, FilePath.ROOT), new BranchSelection(anchor != null
            ? new Revision(anchor) : null, null), LogMode.REPOSITORY, new Services(context, this, root)).reloadLog());
    }

    public void changed(File root) {
        listeners.forEach(listener -> listener.accept(root));
    }

    void addListener(Consumer<File> listener) {
        listeners.add(listener);
    }

    void removeListener(Consumer<File> listener) {
        listeners.remove(listener);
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
