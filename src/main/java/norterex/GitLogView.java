/*
 * Shows the commit history of one file, directory or repository root as a window with branches,
 * graph, details, file table, output and changes panels. The constructor builds the models in
 * dependency order and ends with initialize(), which leads into the window hooks; createActions
 * and shellCreated use selectionController and panelLayout, which createContent assigns, so
 * createContent has to run before them. reloadLog builds a CommitCache and LogData inside the
 * repository loader and returns a callback that publishes both under stateLock and refreshes the
 * panels. Selecting one or two graph nodes feeds the details model and the file table through
 * showSelectedCommits.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLogView extends AbstractWindow implements LogViewContext, NodeCacheProvider, RepositoryProvider, RootProvider {

  private static final Logger LOG = LogFactory.getLogger("norterex.log");

  private static final boolean ONLY_HEAD_ENABLED = new @QPropDescB(key = "log.onlyHead", def = false, desc = "Set this system property to `true` if you are having performance- or memory-related problems when showing a /File/ or /Sub-Directory/ Log for a huge repository: by default, NorteRex will run the log for all branches and tags. This is necessary to e.g. properly assign branches\\/tags to the File or Sub-Directory commits. Also, by default, you will be able to toggle Log roots in the *Branches* view. When setting this option, NorteRex will only log the current HEAD commit and the *Branches* view will remain empty.") OnlyHeadProperty()
      .getValue();

  /**
   * Guards nodeCache and logData. The reload callback writes them and the getters read them,
   * possibly from other threads, so every access takes this lock.
   */
  private final Object stateLock = new Object();
  private final boolean onlyHead;
  private final Resources resources = new Resources();
  private final GitFlowBranchSettings gitFlowSettings;
  final ToolbarModel toolbarModel;
  private final RepositoryLoader repoLoader;
  final LogContext logContext;
  final LogPanelModel logPanelModel;
  private final ActionBar actionBar;
  final DetailsModel detailsModel;
  final ChangesPanel changesPanel;
  private final com.miratra.norterex.Services services;
  private final LogOptions logOptions;
  private final TaskQueue taskQueue;
  private final FileChangeSource fileChangeSource;
  final GraphModel graphModel;
  private final LogTable logTable;
  final OutputPanel outputPanel;
  private final SettingsListener settingsListener;
  private final ToolbarUpdater toolbarUpdater;
  private final BackgroundTask gitLogTask;
  final FileHistoryLoader fileHistoryLoader;
  private final CommitFilters commitFilters;
  private final com.miratra.norterex.ViewActions viewActions;
  private final CommitSelectionModel commitSelectionModel;
  private final ClientFactory clientFactory;
  private final LogTarget logTarget;
  private final BranchSelection branchSelection;
  private final LogMode logMode;
  /**
   * nodeCache and logData stay null until the first reloadLog callback runs, so callers of the
   * getters must handle null.
   */
  private CommitCache nodeCache;
  private LogData logData;
  private final ContextMenuProvider contextMenu;
  private final AcceleratorSet accelerators;
  private final CommitStore commitStore;
  private final RefreshAction refreshAction;
  private final ExportAction exportAction;
  final FilterModel filterModel;
  /**
   * Set on the loader side of reloadLog and handed to filterModel in the callback that follows.
   */
  StatusState statusState;
  /**
   * panelLayout, selectionController, viewController and toolBar are null until createContent,
   * createActions and createToolBar assign them.
   */
  private PanelLayout panelLayout;
  ActionContext selectionController;
  ViewController viewController;
  ToolBarContainer toolBar;

  public GitLogView(@NotNull LogTarget logTarget, @NotNull BranchSelection branchSelection, @NotNull LogMode logMode, @NotNull com.miratra.norterex.Services services) {
    super(services.getFrameContext(), "log");

    this.logTarget = logTarget;
    this.branchSelection = branchSelection;
    this.logMode = logMode;

    commitStore = services.getCommitStore();
    filterModel = new FilterModel(this, services.getPreferences(), services.getFilterHistory(), services.getFilterPresets());
    // Example: FILE mode with the property true gives true. Any other mode gives false whatever
    // the property says.
    onlyHead = (logMode == LogMode.FILE || logMode == LogMode.DIRECTORY) && ONLY_HEAD_ENABLED;
    logOptions = new LogOptions(services.getRepositoryContext().getFiles(), false);
    this.services = services;
    outputPanel = new OutputPanel(services.getRepositoryContext());
    gitLogTask = services.getTaskManager().createTask("git-log");
    toolbarModel = new ToolbarModel(services.getApplication().getWindowManager().getToolbarFactory().getDefault(), getShell());
    logContext = new ViewLogContext(this, toolbarModel);

    commitFilters = new CommitFilters();
    commitFilters.attach(getShell());

    final CommitFilter queuedCommitFilter = commitFilters.get(3);

    final ErrorHandler errorHandler = getErrorHandler();

    // fileChangeSource is assigned inline because the loader needs it here. The task queue, graph,
    // table, changes panel and history loader built later all share this one instance.
    repoLoader = new RepositoryLoader(logContext, logContext, fileChangeSource = new FileChangeSource(this, errorHandler));

    repoLoader.addListener(new LoaderFilterListener(this, queuedCommitFilter));

    // Registered for the life of the window; disposing unregisters it after disposing it.
    services.getLoaderRegistry().register(repoLoader);

    // The same queue is returned by getGraphState and receives the ReloadTask queued by refresh.
    taskQueue = new LogTaskQueue(repoLoader, services.getGitSettings(), fileChangeSource, outputPanel, new TaskQueueListener(this));

    final SettingsRegistry settings = services.getSettingsRegistry();
    final LogHistoryState historyState = new LogHistoryState(taskQueue, services, commitStore, services.getRepositoryContext(), services.getRepositoryManager(), settings, services.getUiContext(), services.getPreferences());

    commitSelectionModel = CommitSelectionModels.create(historyState, services.getHighlighter(), settings, services.getSelectionSync(), services.getSelectionBroadcaster());

    contextMenu = new LogContextMenu(this, services);

    graphModel = new GraphModel(
        this, true, services, RefOrder.DEFAULT, BranchFilter.DEFAULT, GraphOptions.create(), taskQueue, fileChangeSource, this, commitFilters, logOptions, null, GraphMode.DEFAULT, repoLoader, errorHandler);

    logTable = new LogTable(this, this, LogTableColumns.create(), services.getIconProvider(), fileChangeSource, services.getPreferences(),
        services.getRepositoryContext().getSettings().getColumns().get("git.log.files"), services.getRepositoryContext().getFiles(),
        BranchFilter.DEFAULT, services.getHighlighter(), services.getDiffSettings(), getShell(), logOptions, services.getFileTypeRegistry());

    final GraphView graphView = graphModel.getGraphView();

    graphView.addListener(new GraphSelectionListener(this));

    final Graph graph = graphModel.getGraph();

    logPanelModel = new LogPanelModel(true, graph, RefOrder.DEFAULT, commitStore, historyState, false);

    final PanelGroup splitPane = new PanelGroup();

    PanelGroups.add(splitPane, logPanelModel);

    gitFlowSettings = new GitFlowBranchSettings(true, services.getRepositoryContext().getFiles());
    // With onlyHead true, the fourth option passes false, so roots cannot be toggled from the
    // branches view.
    actionBar = ActionBar.create(services.createBranchesModel(fileChangeSource), splitPane,
        new BranchesModelOptions(true, false, false, !onlyHead, BranchGrouping.DEFAULT, gitFlowSettings), BranchesLayout.DEFAULT,
        new GraphFocusProvider(this, graphView), new RootActionProvider(logTarget.getRoot()));
    graphModel.setActionBar(actionBar, null);
    // Any graph event refreshes the action bar, keeping its actions in step with the graph
    // selection.
    graphView.addListener(event -> actionBar.refresh());
    detailsModel = new DetailsModel(null, DetailsLayout.DEFAULT, graphModel.getSelectionModel(), services.getUiContext().getShellProvider(), services.getAvatarCache(), this, services.getIconProvider(), services.getPreferences(), errorHandler);

    changesPanel = new ChangesPanel(this, services.getSpellChecker(), services.getTextSettings(), logTable, taskQueue, services.getCommitMessageHistory(), services.getCommitTemplates(), null, services.getUiContext(),
        repoLoader, fileChangeSource, errorHandler);

    // The refresh callback asks for a reload of all items with force set, which makes refresh
    // queue a forced ReloadTask.
    viewActions = new com.miratra.norterex.ViewActions(services, taskQueue, () -> refresh(true, Collections.singleton(RefreshItem.ALL), true, null));

    accelerators = new LogAccelerators(this, services.getKeyBindings());

    // Each settings category triggers only its own update. viewController is dereferenced here
    // even though createActions sets it later; this is fine because the listener is registered
    // only in shellCreated, which dereferences viewController itself.
    settingsListener = categories -> {
      if (categories.contains("settings.accelerators")) {
        viewController.update();
      }

      if (categories.contains("settings.log.toolbar.git")) {
        updateToolbar();
      }

      if (categories.contains("settings.preferences.tools")) {
        accelerators.update();
      }
    };

    toolbarUpdater = new LogToolbarUpdater(this);
    clientFactory = new ClientFactory(services.getGitSettings(), false, errorHandler);

    final RefreshFilter refreshFileFilter = new RefreshFilter(toolbarModel, Collections.singletonList(FileHistoryLoader.DEFAULT_FILTER));

    // The git executable is read from the current settings each time the supplier is called, so a
    // changed configuration applies to later history loads.
    fileHistoryLoader = new FileHistoryLoader(
        taskQueue, clientFactory, () -> services.getGitSettings().getConfiguration(false, errorHandler).getGitExecutable(), refreshFileFilter, taskQueue, services.getFileHistoryCache(), services.getTaskManager(), gitLogTask, services.getPreferences(), errorHandler);

    refreshAction = new LogRefreshAction(errorHandler);

    exportAction = new ExportAction(errorHandler);

    // Called last, after every final field is set, because the hooks it leads to use those fields.
    initialize();
  }

  @Override
  @Nullable
  public CommitCache getNodeCache() {
    synchronized (stateLock) {
      return nodeCache;
    }
  }

  @Override
  @Nullable
  public CommitCache getNodeCacheFor(@NotNull GitRoot root) {
    // root is ignored and the one cache of this view is returned, as in getNodeCache.
    synchronized (stateLock) {
      return nodeCache;
    }
  }

  @Override
  @Nullable
  public LogData getLogData() {
    synchronized (stateLock) {
      return logData;
    }
  }

  @Override
  @Nullable
  public FilterState getFilterState() {
    // Always null.
    return null;
  }

  @Override
  @NotNull
  public LogOptions getModel() {
    return logOptions;
  }

  @Override
  public boolean isHeadOnly() {
    // The flag the cache is built with: log.onlyHead for a file or directory log.
    return onlyHead;
  }

  @Override
  @NotNull
  public ChangeSource getFileChangeSource() {
    return fileChangeSource;
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull final Composite parent) {
    // Each panel is added to panelLayout in a fixed order; shellCreated later calls restore to
    // reapply the stored layout settings to them.
    final Composite panel = Composites.createPanel(parent);
    final LayoutSettings panelSettings = services.getLayoutSettings().getPanelSettings();

    panelLayout = new PanelLayout(true, panel, panelSettings);
    panelLayout.setRepository(services.getRepositoryContext().getRepository(), getErrorHandler());

    panelLayout.add(actionBar.createPanel("branches", resources));
    panelLayout.add(graphModel.createPanel(resources));
    panelLayout.add(detailsModel.createPanel(resources, panelLayout));
    panelLayout.add(logTable.createPanel(resources));
    panelLayout.add(outputPanel.createPanel("output", resources));
    panelLayout.add(changesPanel.createPanel("changes", resources));

    // Created here rather than in the constructor because it needs the panels built above.
    // createActions and the status listener below depend on it.
    selectionController = new ActionContext(
        this, this, resources, graphModel.getGraphView(), actionBar, null, changesPanel, logTable, services.getCommitStore(), null);

    final GraphView graphView = graphModel.getGraphView();

    detailsModel.attach(graphView);
    // Selection changes in the graph update the details model and the file table without moving
    // focus.
    graphView.addListener((SelectionChangeListener) () -> showSelectedCommits(graphView.getSelection(), false));

    changesPanel.bind(selectionController, toolbarModel.getFilterText(), commitFilters);

    // Branches are refreshed before the graph view is initialized.
    actionBar.refreshBranches();
    graphView.initialize();

    final TaskProgressView logComponent = new TaskProgressView(services.getTaskManager(), gitLogTask);
    final LayoutBuilder layout = LayoutBuilder.create(panel);
    layout.noMargins();

    if (Platform.isMac()) {
      layout.compact();
    }

    // The panel area fills the window, the progress view for gitLogTask sits at the leading edge
    // and the toolbar control at the trailing edge.
    layout.add(panelLayout.getControl(), layout.fill(), 0);
    layout.add((Control) logComponent.getFactory().createObject(panel), layout.leading(), 0, false, false, true, true);
    layout.add(toolbarModel.createControl(logComponent, panel), layout.trailing(), 0);

    // Status slot 0 follows the selection controller's status text.
    selectionController.addChangeListener(() -> toolbarModel.setStatus(0, selectionController.getStatusText()));

    return panel;
  }

  @Override
  protected void createMenuBar(@NotNull Shell shell) {
    // Depends on viewController, which createActions creates.
    services.getMenuManager().install(viewController.getActions(), accelerators, this);

    viewController.update();
  }

  @Override
  protected Control createToolBar(@NotNull Shell shell) {
    toolBar = ToolBarContainer.create(shell);
    return toolBar.getControl();
  }

  @Override
  public void refresh(boolean reload, @NotNull Collection paths, boolean force, @Nullable File repo) {
    // Only reload matters: paths and repo are not read, and with reload false the call does
    // nothing.
    if (reload) {
      taskQueue.add(new ReloadTask(this, force));
    }
  }

  @NotNull
  @Override
  public TaskRunner getGraphState() {
    return taskQueue;
  }

  @NotNull
  @Override
  public Repository getRepositoryRoot() {
    return services.getRepositoryContext().getRepository();
  }

  @NotNull
  @Override
  public RepositoryFiles getRepositoryFiles() {
    return services.getRepositoryContext().getFiles();
  }

  @NotNull
  @Override
  public Display getDisplay() {
    return getShell().getDisplay();
  }

  @Nullable
  public RepositoryRoot getSelectedRoot() {
    // Reads the graph's own cache rather than the nodeCache field, and returns null until the
    // graph has one.
    CommitCache cache = graphModel.getGraph().getNodeCache();
    if (cache == null) {
      return null;
    }
    return cache.getState().getRoot();
  }

  @Override
  protected void createActions(Shell shell) {
    final ExternalCommandModel externalCommandModel = new ExternalCommandModel(
        viewActions.getExternalTools(), services.getApplication().getWindowManager().getCommandRegistry().getExternalCommands(), services.getUiContext().getShellProvider(), getErrorHandler(), taskQueue, taskQueue, fileChangeSource);

    // The view controller has to exist before installActions, initActions and bindActionBar, which
    // read its groups and actions.
    viewController = new ViewController(
        this, selectionController, this, changesPanel, repoLoader, graphModel, logTable, services, taskQueue, this, this, logPanelModel, ViewKind.LOG, outputPanel, panelLayout,
        toolbarUpdater, actionBar, fileHistoryLoader, null, null, null, null, services.getPopupMenuFactory(), contextMenu, externalCommandModel, viewActions, commitSelectionModel, exportAction,
        refreshAction, repoLoader, logOptions, null, null, null, resources, accelerators, null);
    viewController.update();

    final RowModelFactory rowModelFactory = source -> createRowModel(source);

    installActions();
    viewController.initActions();
    bindActionBar();

    viewController.register(changesPanel);
    viewController.register(outputPanel);

    final GraphView graphView = graphModel.getGraphView();

    // FILE and DIRECTORY logs use FILE_PRIMARY_ACTION as the graph's default action; every other
    // mode uses PRIMARY_ACTION.
    graphView.setDefaultAction(viewController.getActions().get(logMode != LogMode.FILE && logMode != LogMode.DIRECTORY ? Actions.PRIMARY_ACTION : Actions.FILE_PRIMARY_ACTION));

    graphView.addListener(viewController.createGraphListener(selectionController, null, viewController.getActions(), this, services));

    selectionController.attach(services.getRepositories());
    // The table is initialized last, with the controller, selection controller and row model
    // factory built above.
    logTable.initialize(viewController, services.getKeyBindings(), this, selectionController, viewActions.getDiffActions(), services.getCompareFactory(), externalCommandModel, rowModelFactory);
  }

  @Override
  protected void shellCreated(@NotNull Shell shell) {
    super.shellCreated(shell);
    // The layout is restored before the toolbar is filled. The settings listeners are registered
    // only after that, so a settings event never reaches a half-built window.
    panelLayout.restore();
    toolBar.setMenu(Menus.create(Actions.TOOLBAR_MENU, viewController.getActions(), shell));

    updateToolbar();

    services.getSettingsRegistry().addListener("settings.accelerators", settingsListener);
    services.getSettingsRegistry().addListener("settings.log.toolbar.git", settingsListener);
    services.getSettingsRegistry().addListener("settings.preferences.textcomponents", changesPanel);
    services.getSettingsRegistry().addListener("settings.preferences.tools", settingsListener);
  }

  @Override
  protected void disposing() {
    // The controller is disposed first and the layout stored before the panels are disposed. The
    // listeners are removed to match the registrations in shellCreated, and gitLogTask is disposed
    // last.
    viewController.dispose();
    storeLayout();

    services.getSettingsRegistry().removeListener(settingsListener);
    services.getSettingsRegistry().removeListener(changesPanel);

    graphModel.dispose();

    logTable.dispose();
    changesPanel.dispose();

    selectionController.detach(services.getRepositories());
    super.disposing();
    // The loader is disposed after super.disposing and then removed from the registry.
    repoLoader.dispose();

    services.getLoaderRegistry().unregister(repoLoader);

    gitLogTask.dispose();
  }

  @Override
  public void storeLayout() {
    panelLayout.store();
  }

  @NotNull
  public LogTarget getLogTarget() {
    return logTarget;
  }

  public void reloadLog() {
    // Example: for src/Foo.java with revision v1 the title becomes "Foo.java [<repo name>] - Log
    // for src/Foo.java@v1". The callback later replaces it using the resolved commit.
    final GitRoot rootNode = logTarget.getRoot();
    final FilePath file = logTarget.getFile();
    final Revision revision = branchSelection.getRevision();
    final String title = file.getName() + " [" + getDisplayName(rootNode.getDirectory()) + "]";

    setTitle(title + " - Log for " + file.getPath() + (revision != null ? "@" + revision.getName() : ""));
    // The lambda runs inside the loader with its session and monitor. It returns a callback that
    // does the UI work, or one that shows the error if a GitException is thrown. Other exceptions
    // are not caught here.
    repoLoader.load((session, monitor) -> {
      try {
        final long start = Timer.now();
        final CommitId commitId;
        final CommitCache nodeCache;
        final LogData logData;
        final CommitSelection selectCommitForBranch;

        // The graph lock is held from cache creation through build and released before the
        // callback is returned.
        try (GraphLock graphLock = graphModel.getGraph().lock(session)) {
          final BuildOptions options;
          final CommitId selectCommit;

          // The client environment is closed before nodeCache.build, which gets clientFactory
          // instead.
          try (ClientEnvironment env = clientFactory.createClientEnvironment(rootNode)) {
            options = new BuildOptions(false, false, null);
            commitId = revision != null ? env.getRepository().resolve(revision) : null;
            nodeCache = CommitCache.create(
                rootNode, onlyHead, logMode, RefOrder.DEFAULT, file, commitId, false, env, options, CommitOrder.DEFAULT, GraphMode.DEFAULT, monitor);
            logData = new LogData(commitStore, false, RefOrder.DEFAULT, gitFlowSettings);

            BranchRef branch = branchSelection.getBranch();
            LogState currentState = nodeCache.getState();
            CommitResolver nodeResolver = logData.createResolver(currentState);

            selectCommit = branch != null ? nodeResolver.resolve(branch) : null;

            // The commit to select is the resolved revision if there is one, otherwise the branch
            // tip, otherwise nothing. Example: revision null and branch main resolving to commit C
            // gives a SET selection of C.
            if (commitId != null) {
              selectCommitForBranch = new CommitSelection(commitId, branch, SelectionMode.SET);
            } else if (selectCommit != null) {
              selectCommitForBranch = new CommitSelection(selectCommit, branch, SelectionMode.SET);
            } else {
              selectCommitForBranch = null;
            }

            GitLogView.this.statusState = StatusState.create(env.getRepository());

            logData.initialize(currentState, services.getBranchSettings(rootNode), branch);
          }

          // The initial build passes its own listener, no extra items, no node filter and
          // ProgressMonitor.NONE, not the load monitor.
          nodeCache.build(clientFactory, new LogBuildListener(this, logData, selectCommit), Collections.emptyList(), options, NodeFilters.none(), null, BuildPhase.INITIAL, ProgressMonitor.NONE);
        }

        long end = Timer.now();

        LOG.info("Initial building of Log for " + nodeCache.getFile() + " took " + (end - start) + "ms" + " (logOnlyHead=" + nodeCache.isOnlyHead() + ")");

        // The fields are published only here, in the callback, so readers never see a cache that
        // is still being built.
        return v -> {
          LogState newState = nodeCache.getState();

          synchronized (stateLock) {
            GitLogView.this.nodeCache = nodeCache;
            GitLogView.this.logData = logData;
          }

          // The "@commit" suffix is shown only when the requested commit differs from HEAD. A
          // revision that resolves to HEAD gives a title with no suffix.
          setTitle(title + " - Log for " + nodeCache.getFile().getPath() + (commitId != null && !commitId.equals(newState.getHead()) ? "@" + CommitIdFormat.format(commitId) : ""));

          logPanelModel.setData(nodeCache, logData);

          RepositoryInfo repoState = services.getRepositoryState(rootNode);

          logTable.setRemotes(repoState.getConfig().getRemotes());

          graphModel.getGraph().refresh();
          filterModel.setStatus(statusState);

          graphModel.getGraphView().showRoot(nodeCache.getState().getRoot().getName());
          accelerators.update();

          if (selectCommitForBranch != null) {
            // Selection waits for runLater so it happens after the graph refresh and showRoot
            // above.
            SwtUtil.runLater(
                () -> {
                  graphModel.getSelectionModel().select(selectCommitForBranch);
                },
                this);
          }
        };
      } catch (GitException e) {
        return v -> ErrorDialogs.show(e, false, v);
      }
    });
  }

  public void showSelection(CommitSelection selection) {
    // Runs asynchronously on the display thread of this window, so it can be called from any
    // thread.
    SwtUtil.runAsync(() -> {
      graphModel.getSelectionModel().select(selection);
    }, this);
  }

  private RowModel createRowModel(@NotNull RowSource nodeToRow) {
    return RowModels.create(nodeToRow, this, services.getCompareFactory(), selectionController);
  }

  private void installActions() {
    final ActionGroup toolbarGroup = viewController.getToolbarGroup();

    actionBar.addActions(viewController.createBranchActions(selectionController, this), toolbarGroup);

    final SelectionProvider selectedEntries = () -> selectionController.getSelectedEntries();
    actionBar.addAction(Actions.BRANCH_ACTION, Actions.PRIMARY_ACTION, toolbarGroup, selectedEntries);
    actionBar.addSecondaryAction(Actions.BRANCH_SECONDARY_ACTION, Actions.SECONDARY_ACTION, toolbarGroup, selectedEntries);
    actionBar.addMenu(viewController.createGroupActions(toolbarGroup));
  }

  // Details

  private void showSelectedCommits(List<CommitNode> selection, boolean switchFocus) {
    // Exactly one node shows that commit, and exactly two nodes show their pair. Any other count,
    // or a pair that fails, clears the details and the table.
    if (selection.size() == 1) {
      if (showSingleCommit(selection.get(0), switchFocus)) {
        return;
      }
    }

    if (selection.size() == 2) {
      if (showCommitPair(selection, switchFocus)) {
        return;
      }
    }

    clearDetails(switchFocus);
  }

  private boolean showSingleCommit(CommitNode selected, boolean switchFocus) {
    final DiffInput input = getCommitState(selected);

    // Details show the commit only for a real commit. The working-tree and index pseudo-nodes
    // clear the details, but the table still shows their diff. The method always returns true.
    if (input.getLeft() instanceof CommitSide) {
      detailsModel.showCommit(selected, switchFocus);
    } else {
      detailsModel.showCommit(null, switchFocus);
    }

    logTable.show(input, ParentLists.of(selected.getCommitParentIds()));

    return true;
  }

  private boolean showCommitPair(List<CommitNode> selection, boolean switchFocus) {
    // Returns false when there is no cache yet or either node has no commit id, which makes the
    // caller clear the views.
    CommitCache nodeCache = getNodeCache();
    if (nodeCache == null) {
      return false;
    }

    CommitNode first = selection.get(0);
    CommitNode second = selection.get(1);

    if (first == second) {
      return showSingleCommit(first, switchFocus);
    }

    // The node with the smaller position index is taken as older. Example: indices 4 and 9 make
    // the node at 4 older and the node at 9 newer.
    final CommitNode older = first.getPosition().getIndex() < second.getPosition().getIndex() ? first : second;
    final CommitId newerId = (first.getPosition().getIndex() < second.getPosition().getIndex() ? second : first).getCommitId();
    final CommitId olderId = older.getCommitId();

    if (newerId == null || olderId == null) {
      return false;
    }

    // Two distinct nodes are expected to carry distinct ids.
    Checks.check(!Objects.equals(newerId, olderId));

    detailsModel.showCommit(null, switchFocus);

    final DiffInput newerInput = getCommitState(first == older ? second : first);
    final DiffInput olderInput = getCommitState(older);

    // The table is updated only when both sides are commits. If either is a pseudo-node, the
    // details stay cleared, the table keeps its old content, and the method still returns true.
    if ((newerInput.getLeft() instanceof CommitSide) && (olderInput.getLeft() instanceof CommitSide)) {
      final DiffInput newerOlder = new DiffInput(newerInput.getLeft(), olderInput.getLeft());
      // The comparison trees are the older node's parents followed by the cache's base tree.
      final List diffTrees =
          ListUtil.concat(new List[] {
              ParentLists.of(older.getParentIds()),
              Collections.singletonList(nodeCache.getState().getBaseTree())
          });

      logTable.show(newerOlder, diffTrees);
    }

    return true;
  }

  private void clearDetails(boolean switchFocus) {
    detailsModel.showCommit(null, switchFocus);
    logTable.clear();
  }

  @NotNull
  private String getDisplayName(File gitDir) {
    final PathAbbreviator abbreviator = PathAbbreviator.getInstance();
    final Set<File> knownWorkTrees = services.getRepositoryManager().getKnownWorkTrees();
    final RepositoryEntry entry = services.getRepositories().find(gitDir);

    // A registered repository uses its display name. Otherwise the folder name is used, unless
    // another known work tree has the same folder name; then the abbreviated absolute path tells
    // them apart. Example: /a/proj shown while /b/proj is known gives the abbreviated /a/proj.
    if (entry != null) {
      return entry.getDisplayName();
    }

    final String name = gitDir.getName();

    for (File knownWorkTree : knownWorkTrees) {
      if (knownWorkTree.equals(gitDir)) {
        continue;
      }

      if (!Objects.equals(name, knownWorkTree.getName())) {
        continue;
      }

      return Checks.notNull(abbreviator.abbreviate(gitDir.getAbsolutePath()));
    }

    return name;
  }

  // Toolbar

  private void updateToolbar() {
    // Needs toolBar from createToolBar and the controller's actions. shellCreated and the toolbar
    // settings event are its only callers.
    toolbarUpdater.update();
    viewController.getToolbarBuilder().fill(toolBar, viewController.getActions());
  }

  private void bindActionBar() {
    actionBar.setFilterListener((FilterListener) text -> actionBar.applyFilter(text));
  }

  @NotNull
  private static DiffInput getCommitState(CommitNode selected) {
    // Working-tree and index pseudo-nodes map to their diff sides, and any other pseudo type
    // throws. A real commit node must have a non-null id.
    final PseudoNode pseudoNode = selected.getPseudoNode();

    if (pseudoNode != null) {
      final PseudoNodeType type = pseudoNode.getType();

      if (type == PseudoNodeType.workingTree) {
        return new DiffInput(DiffSide.WORKING_TREE, null);
      } else if (type == PseudoNodeType.index) {
        return new DiffInput(DiffSide.INDEX, null);
      } else {
        throw new UnexpectedStateException();
      }
    } else {
      return new DiffInput(DiffSide.forCommit(Checks.notNull(selected.getCommitId())), null);
    }
  }

  @Override
  @Nullable
  public GitRoot getRoot() {
    return getSelectedRoot();
  }

}
