/*
 * Creates and tracks the SWT main windows. Each window reads its repository on the executor into a
 * Snapshot and then shows it back on the UI thread. Start requests are routed here: blame, log and
 * deepGit go to BlameView or the shared LogWindows, and anything else raises or opens a main
 * window. A repository change reaches the Log windows first, then every window whose directory
 * equals the root; when no window shows that root, the executor reads it only to refresh the
 * registry and the details cache. Listeners on the details cache and the notification center
 * redraw every window through asyncExec.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import com.miratra.norterex.StartRequest;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.util.FS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The main (project) windows. Each shows one repository (its branch, the operation in progress,
 * the working-tree changes with their LFS locks, the submodules), the registered repositories with
 * their cached details (choosing one shows it), and the notifications. A repository opened here
 * is registered; reading runs on the executor. Callable from any thread.
 */
public final class MainWindows implements MainWindowService, ProjectService, LogService, WindowService, WindowManager,
                                          NotificationService, TrayService, RepositoryManager {
    /**
     * Receives read failures, failed commands and the Git-Flow runner's output lines.
     */
    private static final LogChannel LOG = LogChannels.get("norterex.mainWindow");

    /**
     * read() adds every root it opens; saveSettings runs only when add reports true.
     */
    private final RepositoryRegistry registry;
    private final Runnable saveSettings;
    private final RepositoryDetailsCache details;
    private final NotificationCenter center;
    private final TaskExecutor executor;
    /**
     * It is iterated from executor threads and the UI thread, and a window removes itself here on
     * dispose; a copy-on-write list lets those iterations run while it changes without
     * ConcurrentModificationException.
     */
    private final List<Window> windows = new CopyOnWriteArrayList<>();
    private final CommitMessageStore messages;
    private final CommitService commitService;
    /**
     * Shared by every window's Log button and by the log and deepGit requests; its
     * commit-controller factory is set in the constructor.
     */
    private final LogWindows logs = new LogWindows();

    public MainWindows(@NotNull RepositoryRegistry registry, @NotNull Runnable saveSettings,
                       @NotNull RepositoryDetailsCache details, @NotNull NotificationCenter center,
                       @NotNull TaskExecutor executor, @NotNull CommitMessageStore messages,
                       @NotNull PerformanceMonitor monitor) {
        this.registry = registry;
        this.saveSettings = saveSettings;
        this.details = details;
        this.center = center;
        this.executor = executor;
        this.messages = messages;
        // One CommitService backs every main window's CommitController and every Log window's.
        commitService = new CommitService(new CheckConfiguration(List.of()), monitor);
        // Each Log window gets a controller built like a main window's own, with the same message
        // store, status provider and service, and with the Log window as host.
        logs.commits = host -> new CommitController(CommitOptions.DEFAULT, GitStatusProvider.RELOAD::reload, host, messages,
            GitStatusProvider.RELOAD, commitService);
        // Any change to the cached details redraws every window's repository list, with the
        // branch, ahead/behind and modified markers.
        details.addListener(() -> Ui.asyncExec(() -> windows.forEach(Window::showRepositories)));
        // Events with no owning window are treated as a change of the file's repository; events
        // owned by a window go to that window's own listener instead.
        RepositoryEvents.addListener((owner, update) -> {
            if (owner == null) {
                repositoryChanged(update.file());
            }
        });
        // Any change in the notification center redraws every window's notification list and
        // buttons.
        center.addListener(() -> Ui.asyncExec(() -> windows.forEach(Window::showNotifications)));
    }

    /** A blame, log or investigate request opens its view; any other is false, so the caller opens a main window. */
    @Override
    public boolean perform(@NotNull String destination, @NotNull StartRequest request, @NotNull SubProgress progress) {
        // The actions are checked in turn, blame then log then deepGit; any other action returns
        // false so the caller opens a main window itself.
        if (request.getAction() == StartAction.blame) {
            BlameView.open(destination);
            return true;
        }
        if (request.getAction() == StartAction.log) {
            logs.open(request);
            return true;
        }
        // deepGit opens a blame view and passes it the Log windows.
        if (request.getAction() == StartAction.deepGit) {
            BlameView.open(destination, logs);
            return true;
        }
        return false;
    }

    /** The application's services, which the Log windows use. */
    public void setAppContext(@NotNull com.miratra.norterex.AppContext context) {
        logs.setContext(context);
    }

    /** A window already showing the repository comes to the front; a URL is cloned into the home folder. */
    @Override
    public void open(@Nullable String destination, boolean showLog) {
        // Runs synchronously on the UI thread, so the window list and the new Shell are touched
        // only there, and the caller waits until the window exists.
        Ui.syncExec(() -> {
            // A URL gets no directory; a path that is in no repository gets a null root, so no
            // existing window can match it and a new window shows the directory (which read() then
            // reports as not being in a Git repository).
            final boolean url = RepositoryUrls.isUrl(destination);
            final File dir = destination != null && !url ? new File(destination) : null;
            final File root = dir != null ? GitRepository.findWorkTreeRoot(dir, FS.DETECTED) : null;
            // window.dir holds the work-tree root once a snapshot has been displayed, so passing a
            // subdirectory of an already shown repository raises that window.
            for (Window window : windows) {
                if (root != null && root.equals(window.dir)) {
                    window.toFront();
                    return;
                }
            }
            // A null destination still opens a window, which then shows only the repository and
            // notification lists.
            final Window window = new Window();
            if (url) {
                window.cloneAndShow(destination);
            }
            else if (dir != null) {
                window.show(dir);
            }
        });
    }

    @Override
    public void open(@NotNull StartRequest request) {
        // Treated like a plain open of the request's path, without the Log.
        open(request.getPath(), false);
    }

    /** A log, blame or investigate request opens its view; any other opens the repository in a main window. */
    @Override
    public void show(@NotNull StartRequest request) {
        // Handles the same three actions as perform but only when there is a path; a log request
        // with no path reaches the last line as open(null, true) and opens an empty window.
        if (request.getAction() == StartAction.blame && request.getPath() != null) {
            BlameView.open(request.getPath());
            return;
        }
        if (request.getAction() == StartAction.log && request.getPath() != null) {
            logs.open(request);
            return;
        }
        if (request.getAction() == StartAction.deepGit && request.getPath() != null) {
            BlameView.open(request.getPath(), logs);
            return;
        }
        open(request.getPath(), request.getAction() == StartAction.log);
    }

    @NotNull
    @Override
    public WindowManager getWindowManager() {
        // This object is its own window manager.
        return this;
    }

    @Override
    public void toFront() {
        // Queued with asyncExec, so this returns before any window is raised.
        Ui.asyncExec(() -> windows.forEach(Window::toFront));
    }

    @Override
    public java.util.Set<File> getKnownWorkTrees() {
        // Answered by the registry directly, without the UI thread.
        return registry.getKnownWorkTrees();
    }

    /** The main windows showing a repository (FileRepository), and the Log windows' repositories (LogRepository). */
    @Override
    public List<Object> getRepositories() {
        // Collected on the UI thread: windows that have a directory, plus a LogRepository for each
        // shell whose "log" data is a GitLogView.
        return Ui.syncCall(() -> {
            final List<Object> open = new ArrayList<>(windows.stream().filter(window -> window.dir != null).toList());
            for (Shell shell : Ui.getDisplay().getShells()) {
                if (shell.getData("log") instanceof GitLogView view) {
                    open.add(new LogRepository(view.getLogTarget().getRoot()));
                }
            }
            return open;
        }, List.of());
    }

    /** Windows showing the repository reload it; for the others, its cached details are brought up to date. */
    @Override
    public void repositoryChanged(@NotNull File root) {
        // The Log windows always hear of the change, whether or not a main window shows it.
        logs.changed(root);
        boolean shown = false;
        for (Window window : windows) {
            // File.equals compares paths, so only a window whose dir is exactly this root gets the
            // event; a window showing a subdirectory before its first display does not.
            if (root.equals(window.dir)) {
                window.support.post(new UpdateEvent(root));
                shown = true;
            }
        }
        // The snapshot is thrown away here; read() still registers the root and updates its
        // branch, modified flag and ahead/behind in the details cache.
        if (!shown) {
            executor.execute(() -> read(root));
        }
    }

    /** The notifications are listed in every main window; without one, one opens. */
    @Override
    public void show(boolean activate, @NotNull UiErrorHandler errorHandler) {
        // With no window an empty one opens; otherwise the windows are raised only when activate
        // is set.
        if (windows.isEmpty()) {
            open(null, false);
        }
        else if (activate) {
            toFront();
        }
    }

    @Override
    public void showWindows() {
        // Raises every main window, asynchronously.
        toFront();
    }

    /**
     * A null root marks a failed read: branch then holds the message to show, state is empty, and
     * there are no rows and no repository.
     */
    private record Snapshot(@Nullable File root, @NotNull String branch, @NotNull String state, @NotNull List<String[]> rows,
                            @Nullable RepositoryRoot repository) {
    }

    /** Reads the repository at or above dir and updates its cached details; off the UI thread. */
    @NotNull
    private Snapshot read(@NotNull File dir) {
        // Works for any directory inside a work tree; anything outside a repository yields a
        // message-only snapshot.
        final File root = GitRepository.findWorkTreeRoot(dir, FS.DETECTED);
        if (root == null) {
            return new Snapshot(null, dir + " is not in a Git repository.", "", List.of(), null);
        }
        // The environment is closed when the read finishes; the returned RepositoryRoot is then
        // used by the window for commits and Show Changes.
        try (ClientEnvironment env = new ClientEnvironment(root, null)) {
            final RepositoryRoot repository = RepositoryRoot.open(root, env.getGitRepository(), env.getStatusFilter(), null);
            // A root with no readable repository yields a message-only snapshot.
            if (repository.getBranchType() == RootType.INVALID) {
                return new Snapshot(null, root + " holds no readable Git repository.", "", List.of(), null);
            }
            // LFS locks are optional: if loading throws, a warning is logged and every row's lock
            // column is empty.
            LfsLocksCache locks = null;
            try {
                locks = LfsLocksCache.load(env.getGitRepository());
            }
            catch (Exception ex) {
                LOG.warn("LFS locks of " + root + " not read: " + ex.getMessage());
            }
            // Each row holds kind, path and lock text, in the order of the status files; a lock
            // owned by someone with no known name reads "locked by another user".
            final List<String[]> rows = new ArrayList<>();
            for (StatusFiles.Entry entry : repository.getStatusFiles().getFiles()) {
                final LfsLock lock = locks != null ? locks.lockFor(RepoPath.parse(entry.path())) : null;
                rows.add(new String[] {entry.kind().name(), entry.path(), lock == null ? ""
                    : lock.isOurs() ? "locked by you" : "locked by " + Objects.requireNonNullElse(lock.getOwnerName(), "another user")});
            }
            // Submodule rows come after all file rows; selectedChanges relies on this order and
            // drops table indices past the status files.
            final SubmoduleInfo submodules = repository.getSubmoduleInfo();
            for (RepoPath path : submodules != null ? submodules.getStatus().getPaths() : List.<RepoPath>of()) {
                // A submodule whose status is null is listed as "SUBMODULE " with an empty state.
                final Pair<?, ?> status = submodules.getStatus().getStatus(path);
                rows.add(new String[] {"SUBMODULE " + (status != null ? status.getSecond() : ""), path.getPath(), ""});
            }
            // A checked-out branch is shortened by JGit (refs/heads/main becomes main); a detached
            // HEAD shows as "HEAD (detached)", and any other state as "HEAD".
            final BranchRef current = repository.getCurrentBranch();
            final String branch = current != null ? org.eclipse.jgit.lib.Repository.shortenRefName(current.getName())
                : repository.getBranchType() == RootType.DETACHED ? "HEAD (detached)" : "HEAD";
            if (registry.add(root)) {
                saveSettings.run();
            }
            // The modified flag counts file changes only; submodule rows do not set it.
            details.updateBranch(root, !repository.getStatusFiles().getFiles().isEmpty(), branch, repository.isBare());
            // Only a branch can have tracking status. JGit returns null when the branch has no
            // upstream configured, and then the cached ahead/behind counts are left as they were.
            final BranchTrackingStatus tracking = current != null
                ? BranchTrackingStatus.of(env.getGitRepository().getRepository(), branch) : null;
            if (tracking != null) {
                details.setAheadBehind(root, tracking.getAheadCount(), tracking.getBehindCount(), branch);
            }
            return new Snapshot(root, "Branch: " + branch, "State: " + repository.getRepoType(), rows, repository);
        }
        catch (Exception ex) {
            // Any failure after the root was found, including one from the registry or the cache,
            // becomes a message snapshot and a warning.
            LOG.warn("Reading " + root + " failed", ex);
            return new Snapshot(null, root + " could not be read: " + ex.getMessage(), "", List.of(), null);
        }
    }

    /** One main window; it is the Repository its listener reports updates for, and the host of its commits. */
    private final class Window implements Repository, CommitHost, FileRepository {
        /**
         * The shell is built as a field initializer, so a Window must be created on the UI thread,
         * as open() does.
         */
        private final Shell shell = new Shell(Ui.getDisplay());
        /**
         * Each window is the host of its own commit controller, which uses the window's error
         * handler and task queue.
         */
        private final CommitController commits = new CommitController(CommitOptions.DEFAULT, GitStatusProvider.RELOAD::reload,
            this, messages, GitStatusProvider.RELOAD, commitService);
        private final Button commit;
        /** The repository as last shown, with its changes in the table's order; UI thread. */
        private RepositoryRoot repository;
        private final org.eclipse.swt.widgets.List repositories;
        private final Label branch;
        private final Label state;
        private final Table changes;
        private final org.eclipse.swt.widgets.List notifications;
        private final Button action;
        private final Button dismiss;
        private final ListenerSupport support = new ListenerSupport();
        /**
         * Reloads only for events whose owner is this window; it is registered with
         * RepositoryEvents in the constructor and removed on dispose.
         */
        private final BiConsumer<Repository, UpdateEvent> listener = (owner, update) -> {
            if (owner == this) {
                reload();
            }
        };
        /**
         * Read on executor threads (reload, gitFlow, showError) and set on the UI thread; it is
         * null until a directory is shown and becomes the work-tree root after the first
         * successful display.
         */
        private volatile File dir;
        /**
         * The registry's order at the last redraw, used to map a list selection index back to its
         * directory.
         */
        private List<File> listed = List.of();
        /**
         * The notifications as last listed, used to map a selection index to its notification.
         */
        private List<Notification> notes = List.of();

        Window() {
            // Two columns: on the left the repository list and its buttons, on the right the
            // repository's details and the notifications.
            shell.setLayout(new GridLayout(2, false));
            final Composite left = column(new GridData(SWT.FILL, SWT.FILL, false, true));
            repositories = new org.eclipse.swt.widgets.List(left, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            final GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
            listData.widthHint = 260;
            repositories.setLayoutData(listData);
            repositories.addListener(SWT.Selection, event -> {
                final int index = repositories.getSelectionIndex();
                // The bounds check keeps a stale index from reaching a list that the registry has
                // since shortened.
                if (index >= 0 && index < listed.size()) {
                    show(listed.get(index));
                }
            });
            final Button add = button(left, "Open Repository...");
            add.addListener(SWT.Selection, event -> {
                final String path = new DirectoryDialog(shell).open();
                if (path != null) {
                    show(new File(path));
                }
            });
            // Opens a repository Log at the shown directory; nothing happens before a directory is
            // shown.
            button(left, "Log").addListener(SWT.Selection, event -> {
                if (dir != null) {
                    logs.open(new StartRequest(StartAction.log, dir.getPath(), null));
                }
            });

            final Composite right = column(new GridData(SWT.FILL, SWT.FILL, true, true));
            branch = new Label(right, SWT.NONE);
            branch.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            state = new Label(right, SWT.NONE);
            state.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            changes = new Table(right, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
            changes.setHeaderVisible(true);
            changes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // Three columns, matching the three strings of each snapshot row; Path is 360 wide and
            // the others 140.
            for (String title : new String[] {"Change", "Path", "LFS lock"}) {
                final TableColumn column = new TableColumn(changes, SWT.NONE);
                column.setText(title);
                column.setWidth(title.equals("Path") ? 360 : 140);
            }
            // Blame of the selected file, in a window of its own.
            changes.setMenu(new org.eclipse.swt.widgets.Menu(changes));
            final org.eclipse.swt.widgets.MenuItem blame = new org.eclipse.swt.widgets.MenuItem(changes.getMenu(), SWT.PUSH);
            blame.setText("Blame");
            blame.addListener(SWT.Selection, event -> {
                if (changes.getSelectionIndex() >= 0 && dir != null) {
                    // The file is the window's directory joined with the row's Path text; a
                    // submodule row gives the submodule's directory.
                    BlameView.open(new File(dir, changes.getItem(changes.getSelectionIndex()).getText(1)).getPath());
                }
            });
            final MenuItem showChanges = new MenuItem(changes.getMenu(), SWT.PUSH);
            showChanges.setText(Commands.SHOW_CHANGES.getLabel());
            // A new action is built on each click, so it uses the current selection and
            // repository.
            showChanges.addListener(SWT.Selection, event -> showChanges().run());
            // The repository check comes first because showChanges() dereferences the shown
            // repository.
            changes.getMenu().addListener(SWT.Show, event -> showChanges.setEnabled(repository != null && showChanges().isEnabled()));
            // Commits the selected changes, or all of the repository when none is selected.
            commit = button(right, "Commit...");
            commit.addListener(SWT.Selection, event -> commit());
            changes.addListener(SWT.Selection, event -> enableCommit());
            // With no repository shown yet, this leaves Commit disabled.
            enableCommit();
            final Menu bar = new Menu(shell, SWT.BAR);
            shell.setMenuBar(bar);
            final MenuItem flowItem = new MenuItem(bar, SWT.CASCADE);
            flowItem.setText("&Git-Flow");
            flowItem.setMenu(new Menu(shell, SWT.DROP_DOWN));
            // gitFlow dispatches on these exact labels; the word after the first space gives the
            // branch kind.
            for (String command : new String[] {"Initialize", "Start Feature", "Finish Feature", "Start Release",
                                                "Finish Release", "Start Hotfix", "Finish Hotfix"}) {
                final MenuItem item = new MenuItem(flowItem.getMenu(), SWT.PUSH);
                item.setText(command + "...");
                item.addListener(SWT.Selection, event -> gitFlow(command));
            }
            notifications = new org.eclipse.swt.widgets.List(right, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
            final GridData notesData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            notesData.heightHint = 70;
            notifications.setLayoutData(notesData);
            final Composite buttons = new Composite(right, SWT.NONE);
            buttons.setLayout(new GridLayout(2, false));
            action = button(buttons, "");
            dismiss = button(buttons, "Dismiss");
            notifications.addListener(SWT.Selection, event -> showNotificationButtons());
            // This button is visible only when the selected note has an action label (see
            // showNotificationButtons), so a note is selected whenever it can be clicked.
            action.addListener(SWT.Selection, event -> selectedNote().perform());
            // Dismiss is enabled only for a selected note that is dismissible.
            dismiss.addListener(SWT.Selection, event -> center.remove(selectedNote().getId()));

            new RepositoryListener(this, support);
            // The listener is registered after the window's RepositoryListener is created with the
            // window's listener support.
            RepositoryEvents.addListener(listener);
            // Changes by other programs to the working tree leave .git alone: look again when the user comes back.
            shell.addListener(SWT.Activate, event -> reload());
            shell.addListener(SWT.Close, event -> {
                // The check runs before Dispose removes this window, so a size of one means it is
                // the last window.
                if (windows.size() == 1) {
                    Ui.shutdown();
                }
            });
            shell.addListener(SWT.Dispose, event -> {
                if (dir != null) {
                    // Before the window leaves the list, git commands running for its directory
                    // are stopped.
                    GitCommands.stop("Closing " + dir, dir);
                }
                windows.remove(this);
                RepositoryEvents.removeListener(listener);
            });
            // GTK selects the first row of a list that gets the focus; the list must not choose a repository by itself.
            shell.setTabList(new Control[] {right, left});
            // The window joins the list before its first redraw, so the cache and notification
            // listeners can reach it from then on.
            windows.add(this);
            shell.setText(ProductInfo.getName());
            showRepositories();
            showNotifications();
            shell.setSize(960, 600);
            shell.open();
        }

        /**
         * Each column is a grid-layout composite placed in the shell's two-column grid.
         */
        private Composite column(GridData data) {
            final Composite composite = new Composite(shell, SWT.NONE);
            composite.setLayout(new GridLayout());
            composite.setLayoutData(data);
            return composite;
        }

        private static Button button(Composite parent, String text) {
            final Button button = new Button(parent, SWT.PUSH);
            button.setText(text);
            return button;
        }

        /**
         * dir is set before the reload, so display() accepts the snapshot read for this directory.
         */
        void show(@NotNull File directory) {
            dir = directory;
            shell.setText(directory.getPath() + " - " + ProductInfo.getName());
            reload();
        }

        void reload() {
            // The directory is captured here so that display() can tell whether the window has
            // moved on before the read finished.
            final File directory = dir;
            if (directory != null) {
                executor.execute(() -> {
                    final Snapshot snapshot = read(directory);
                    Ui.asyncExec(() -> display(directory, snapshot));
                });
            }
        }

        private void display(File directory, Snapshot snapshot) {
            // A stale snapshot is dropped by identity: choose A and then B before A's read ends,
            // and A's snapshot arrives while dir is B. The same happens when the window has been
            // closed.
            if (shell.isDisposed() || directory != dir) {
                return;
            }
            if (snapshot.root() != null) {
                // A subdirectory's snapshot carries its work-tree root, which replaces dir; the
                // list selection and title then follow the root.
                dir = snapshot.root();
                shell.setText(dir.getPath() + " - " + ProductInfo.getName());
            }
            branch.setText(snapshot.branch());
            state.setText(snapshot.state());
            // A reload (e.g. the periodical refresh) keeps the rows selected.
            final List<String> selected = Arrays.stream(changes.getSelection()).map(item -> item.getText(0) + item.getText(1)).toList();
            changes.removeAll();
            for (String[] row : snapshot.rows()) {
                new TableItem(changes, SWT.NONE).setText(row);
                if (selected.contains(row[0] + row[1])) {
                    changes.select(changes.getItemCount() - 1);
                }
            }
            // The repository is set after the rows, so each table index below the status-file
            // count keeps naming the same status entry.
            repository = snapshot.repository();
            enableCommit();
            showRepositories();
        }

        private List<StatusFiles.Entry> selectedChanges() {
            // Indices past the status files belong to submodule rows and are dropped; the shown
            // repository must be non-null.
            final List<StatusFiles.Entry> files = repository.getStatusFiles().getFiles();
            return Arrays.stream(changes.getSelectionIndices()).filter(i -> i < files.size()).mapToObj(files::get).toList();
        }

        private void enableCommit() {
            // Commit is enabled only when a repository is shown and the controller shows commit
            // for the selected entries, where none selected stands for all.
            commit.setEnabled(repository != null && commits.isCommitVisible(ChangeNode.of(repository, selectedChanges())));
        }

        /** The Commit command: its checks, dialog and commit run on the executor; the window reloads after. */
        private void commit() {
            // The repository and the selection are captured on the UI thread before the executor
            // runs; there, the status is reloaded and the commit is performed on the fresh state.
            final RepositoryRoot shown = repository;
            final List<StatusFiles.Entry> selected = selectedChanges();
            executor.execute(() -> {
                try {
                    commits.performCommit(ChangeNode.of(GitStatusProvider.RELOAD.reload(shown), selected));
                }
                catch (RuntimeException ex) {
                    showError(ex);
                }
                // The window reloads after both a success and a failure.
                reload();
            });
        }

        /**
         * A Git-Flow command: asks for the names it needs (Initialize: the settings), then runs with git off the
         * UI thread; a failure is shown with git's output, and the window reloads after.
         */
        private void gitFlow(String command) {
            final File directory = dir;
            // Before any directory is shown, the Git-Flow commands do nothing.
            if (directory == null) {
                return;
            }
            executor.execute(() -> {
                try (ClientEnvironment env = new ClientEnvironment(directory, null)) {
                    final GitRepository repo = env.getGitRepository();
                    final GitFlowContext context = new GitFlowContext(repo);
                    // A null configuration means Git-Flow is not initialized; only Initialize
                    // proceeds in that case, using the defaults.
                    final GitFlowConfig config = GitFlowConfig.load(repo);
                    if (command.equals("Initialize")) {
                        final GitFlowConfig initial = Objects.requireNonNullElse(config, GitFlowConfig.DEFAULT);
                        // Where there is no such branch (e.g. only main), the branch checked out is offered.
                        final RefSpec master = repo.findCommitId(initial.getMasterBranch()) == null && repo.getCurrentBranch() != null
                            ? repo.getCurrentBranch() : initial.getMasterBranch();
                        // Runs the dialog on the UI thread while this executor thread waits; the
                        // answers follow the label order (0 master through 7 remote), and null
                        // means the dialog was cancelled.
                        final String[] answers = ask(command, new String[] {"Master branch", "Develop branch", "Feature prefix",
                            "Release prefix", "Hotfix prefix", "Support prefix", "Version tag prefix", "Remote"},
                            master.getShortName(), initial.getDevelopBranch().getShortName(), initial.getFeaturePrefix(),
                            initial.getReleasePrefix(), initial.getHotfixPrefix(), initial.getSupportPrefix(),
                            initial.getVersionTagPrefix(), initial.getDefaultRemote().getName());
                        if (answers != null) {
                            // The answers become a new configuration for the initialize run; each
                            // output line goes to the log at info level.
                            new GitFlowRunner(new GitFlowConfig(RefSpec.branch(answers[0]), RefSpec.branch(answers[1]), answers[2],
                                answers[3], answers[4], answers[5], answers[6], new Remote(answers[7])), context,
                                (ops, out) -> ops.initialize(out)).execute(LOG::info);
                        }
                    }
                    else if (config == null) {
                        // The second text is the hint that showError adds under the message.
                        throw new RepositoryException("Git-Flow is not initialized in " + directory + ".",
                                                      "Choose Git-Flow > Initialize first.");
                    }
                    else {
                        // This runner has no operation and is used only for its new-name
                        // suggestions.
                        final GitFlowRunner names = new GitFlowRunner(config, context, null);
                        // For example "Finish Release" gives "Release"; Feature and Release use
                        // their own prefixes, and any other kind uses the hotfix prefix.
                        final String kind = command.substring(command.indexOf(' ') + 1);
                        final String prefix = kind.equals("Feature") ? config.getFeaturePrefix()
                            : kind.equals("Release") ? config.getReleasePrefix() : config.getHotfixPrefix();
                        final RefSpec current = repo.getCurrentBranch();
                        // Start suggests a new name; Finish the branch checked out, when it is one of the kind.
                        final String suggestion = command.startsWith("Start") ? kind.equals("Feature") ? names.newFeatureName()
                            : kind.equals("Release") ? names.newReleaseName() : names.newHotfixName()
                            : current != null && current.getShortName().startsWith(prefix)
                            ? current.getShortName().substring(prefix.length()) : "";
                        final String[] answers = ask(command, new String[] {kind + " name"}, suggestion);
                        if (answers != null) {
                            // The Finish operations take the full prefixed branch, while the Start
                            // operations take only the bare name.
                            final RefSpec branch = RefSpec.branch(prefix + answers[0]);
                            // Every command here uses a fast-forward divergence policy and the
                            // default invoker.
                            final DivergencePolicy policy = DivergencePolicy.FAST_FORWARD;
                            final Invoker invoker = Invoker.DEFAULT;
                            // The switch picks the operation by the exact command label, and the
                            // default case takes the remaining command, Finish Hotfix.
                            new GitFlowRunner(config, context, switch (command) {
                                case "Start Feature" -> (ops, out) -> ops.startFeature(answers[0], null, policy, invoker, out);
                                case "Finish Feature" -> (ops, out) -> ops.finishFeature(branch, null, IntegrationMethod.MERGE,
                                                                                         false, false, policy, invoker, out);
                                case "Start Release" -> (ops, out) -> ops.startRelease(answers[0], null, false, policy, invoker, out);
                                case "Finish Release" -> (ops, out) -> ops.finishRelease(branch, false, false, null, false, true,
                                                                                         false, null, policy, new FinishOptions(false),
                                                                                         invoker, out);
                                case "Start Hotfix" -> (ops, out) -> ops.startSupport(answers[0], null, true, policy, invoker, out);
                                default -> (ops, out) -> ops.finishSupport(branch, false, false, null, false, true, null, policy,
                                                                            new FinishOptions(false), invoker, out);
                            }).execute(LOG::info);
                        }
                    }
                }
                catch (RuntimeException ex) {
                    showError(ex);
                }
                // The window reloads after a cancel, a failure or a success alike.
                reload();
            });
        }

        /** A plain input dialog, one text field per label, filled with values; null when cancelled. Any thread. */
        @Nullable
        private String[] ask(String title, String[] labels, String... values) {
            // The caller waits until the dialog has closed and its answer has been read.
            return Ui.syncCall(() -> {
                // The dialog is application-modal and owned by this window's shell.
                final Shell dialog = new Shell(shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
                dialog.setText("Git-Flow: " + title);
                dialog.setLayout(new GridLayout(2, false));
                final Text[] texts = new Text[labels.length];
                for (int i = 0; i < labels.length; i++) {
                    new Label(dialog, SWT.NONE).setText(labels[i]);
                    texts[i] = new Text(dialog, SWT.BORDER);
                    // values needs at least as many entries as labels; Finish passes its one
                    // suggestion for its one label.
                    texts[i].setText(values[i]);
                    final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
                    data.widthHint = 260;
                    texts[i].setLayoutData(data);
                }
                // A one-slot holder lets the OK listener set the result; it stays null when Cancel
                // or the close box ends the dialog.
                final String[][] answer = {null};
                final Button ok = button(dialog, "OK");
                ok.addListener(SWT.Selection, event -> {
                    // The answers are trimmed, so a name typed with surrounding spaces is used
                    // without them.
                    answer[0] = Arrays.stream(texts).map(text -> text.getText().trim()).toArray(String[]::new);
                    dialog.close();
                });
                button(dialog, "Cancel").addListener(SWT.Selection, event -> dialog.close());
                dialog.setDefaultButton(ok);
                dialog.pack();
                Ui.openModal(dialog);
                return answer[0];
            }, null);
        }

        /** Shows a failed command's message, and git's output or another hint when it has one. */
        private void showError(Throwable error) {
            // The hint comes only from a RepositoryException, for example the Initialize advice
            // that gitFlow throws.
            LOG.warn("A command failed in " + dir, error);
            final String hint = error instanceof RepositoryException failure ? failure.getHint() : null;
            Ui.asyncExec(() -> {
                if (!shell.isDisposed()) {
                    final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    box.setText(ProductInfo.getName());
                    // When the error has no message its toString is shown; if the window has
                    // closed meanwhile, only the log entry remains.
                    box.setMessage(Objects.toString(error.getMessage(), error.toString()) + (hint != null ? "\n\n" + hint : ""));
                    box.open();
                }
            });
        }

        @Override
        public ErrorHandler getErrorHandler() {
            // The commit controller reports its errors through this window's message box.
            return this::showError;
        }

        @Override
        public TaskQueue getTaskQueue() {
            // The controller's tasks run on the shared executor.
            return executor::execute;
        }

        @Override
        public CommitSettings getPreferences() {
            return CommitController.createDefaultOptions();
        }

        void cloneAndShow(@NotNull String url) {
            shell.setText(url + " - " + ProductInfo.getName());
            executor.execute(() -> {
                String message;
                try {
                    // The clone goes under the user's home directory, named by JGit's humanish
                    // name: a URL ending in /project.git gives a folder named project.
                    final File target = new File(System.getProperty("user.home"), new URIish(url).getHumanishName());
                    Ui.asyncExec(() -> branch.setText("Cloning " + url + " into " + target + "..."));
                    // The Git handle is closed right away; on success the window shows the clone,
                    // and the return skips the failure text.
                    try (Git ignored = Git.cloneRepository().setURI(url).setDirectory(target).call()) {
                        Ui.asyncExec(() -> show(target));
                        return;
                    }
                }
                catch (Exception ex) {
                    LOG.warn("Cloning " + url + " failed", ex);
                    message = "Cloning " + url + " failed: " + ex.getMessage();
                }
                // An effectively final copy for the lambda.
                final String text = message;
                Ui.asyncExec(() -> branch.setText(text));
            });
        }

        void showRepositories() {
            if (shell.isDisposed()) {
                return;
            }
            // Each item reads as the name, then the cached branch, "+ahead -behind" when either is
            // above zero, and "modified" in brackets, then two spaces and the parent folder; for
            // example "repo [main, +2 -0, modified]".
            listed = registry.getRepositories();
            final List<String> items = new ArrayList<>();
            for (File repository : listed) {
                final RepositoryDetails known = details.getDetails(repository, false);
                items.add(repository.getName() + (known == null ? "" : " [" + known.getBranch()
                    + (known.getAhead() + known.getBehind() > 0 ? ", +" + known.getAhead() + " -" + known.getBehind() : "")
                    + (known.hasLocalModifications() ? ", modified" : "") + "]") + "  " + repository.getParent());
            }
            repositories.setItems(items.toArray(new String[0]));
            // When dir is not registered, indexOf gives -1, which SWT ignores as out of range
            // after clearing the old selection.
            repositories.setSelection(listed.indexOf(dir));
        }

        void showNotifications() {
            if (shell.isDisposed()) {
                return;
            }
            // Listed as "severity: title", followed by " - text" when the note has text.
            notes = center.getNotifications();
            notifications.setItems(notes.stream().map(note -> note.getSeverity() + ": " + note.getTitle()
                + (note.getText() != null ? " - " + note.getText() : "")).toArray(String[]::new));
            showNotificationButtons();
        }

        private void showNotificationButtons() {
            final Notification note = selectedNote();
            // The action button carries the selected note's label and is hidden when the note has
            // no label or nothing is selected.
            action.setText(note != null && note.getActionLabel() != null ? note.getActionLabel() : "");
            action.setVisible(note != null && note.getActionLabel() != null);
            dismiss.setEnabled(note != null && note.isDismissible());
            // The layout is recomputed so the button's new text and visibility take effect.
            shell.layout(true, true);
        }

        @Nullable
        private Notification selectedNote() {
            final int index = notifications.getSelectionIndex();
            return index >= 0 && index < notes.size() ? notes.get(index) : null;
        }

        void toFront() {
            // A minimized window is first restored, then forced to the front.
            shell.setMinimized(false);
            shell.forceActive();
        }

        @Override
        public File getRoot() {
            // Both getRoot and getDirectory answer dir, which is the work-tree root after the
            // first display and null before any show.
            return dir;
        }

        @Override
        public boolean isOpen() {
            // The window stays open until its shell is disposed.
            return !shell.isDisposed();
        }

        @Override
        public File getDirectory() {
            return dir;
        }

        /** Show Changes for the selected changes (all when none is) of the repository as last shown. */
        private ShowChangesAction showChanges() {
            // The shown repository must be non-null; the menu's Show listener checks this before
            // calling.
            final RepositoryRoot shown = repository;
            final File root = shown.getDirectory();
            // The selected entries become FileChanges when the action is built; getAllFiles maps
            // the status files again on each call.
            final List<FileChange> selected = selectedChanges().stream().map(entry -> FileChange.of(root, entry)).toList();
            return new ShowChangesAction(new GitRepository(root, new RepositoryLocation(root), FS.DETECTED), new FilesContext() {
                public RepositoryFile getRepositoryState() {
                    return new RepositoryFile(root, FilePath.ROOT);
                }

                public List<FileChange> getSelectedFiles() {
                    return selected;
                }

                public List<FileChange> getAllFiles() {
                    return shown.getStatusFiles().getFiles().stream().map(entry -> FileChange.of(root, entry)).toList();
                }

                public RepositoryRoot getRepositoryRoot(boolean refresh) {
                    // Both this and the working-tree view source ignore refresh and answer the
                    // captured state.
                    return shown;
                }

                public ViewSource getViewSource(boolean refresh) {
                    return ViewSource.WORKING_TREE;
                }
            }, new ChangeViewer(), () -> shell, DiffConfig.DEFAULT, new IgnoreList(), null, getErrorHandler(), DiffOptions.DEFAULT);
        }
    }
}
