package norterex;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The commit menu's history submenu: the files one commit changed, each showing its history (git log --follow). */
public final class HistoryMenu {
    private final ResourceProvider resources;

    /** (selection, repository manager, resources, settings): the window is reached through the resources. */
    public HistoryMenu(Object... parts) {
        resources = (ResourceProvider) parts[2];
    }

    public void fill(Set<?> commitIds, RepositoryRoot root, MenuBuilder menu) {
        final File dir = root.getDirectory();
        final List<String> files;
        try {
            files = commitIds.size() != 1 ? List.of() : LogCommands.git(dir, Map.of(), LogCommands.args("FILES",
                Map.of("ID", commitIds.iterator().next()))).lines().limit(40).toList();
        }
        catch (RepositoryException e) {
            return;   // no files to offer; the commit's own entries still work
        }
        final GitLogView view = (GitLogView) resources.getContext().getWindow();
        final MenuBuilder submenu = files.isEmpty() ? null : menu.addCascade("File History");
        for (String path : files) {
            submenu.addAction(LogCommands.refEntry(path, () -> view.getGraphState().execute(() -> LogCommands.show(view,
                "History of " + path, LogCommands.git(dir, Map.of(), LogCommands.args("HISTORY", Map.of("FILE", path)))))));
        }
    }

    public void dispose() {
    }
}
