/*
 * Owns the history graph's presenter, controller and panel host, and wires coloring, sorting,
 * parent-following and reset actions into command registries and menus. The constructor checks its
 * arguments and builds the colorers and the presenter. It then builds a GraphSelectionHandler that
 * points back at this panel, followed by the host and the lane and ref color sources. bindCommands
 * creates the menu contributor that refreshView passes on, so it must run first for the menu to
 * have content.
 */
package norterex;

import java.util.Collections;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class HistoryGraphPanel {
  final GraphPresenter graphPresenter;
  final GraphController graphController;
  private final Colorer branchColorer;
  private final LogPreferences preferences;
  final ColorScheme colorScheme;
  private final GraphDataSource dataSource;
  final CommitHandler commitHandler;
  final PanelHost panelHost;
  final LaneColorSource laneColorSource;
  final RefColorSource refColorSource;
  /**
   * Set by setSelection and used by GraphSelectionHandler whenever a selection is applied.
   */
  SelectionTarget selectedItem;
  @Nullable
  RepositorySelectionHandler selectionHandler;
  /**
   * toolbarHost, viewerHolder and contextBinder are not set by the constructor; resetToolbar,
   * getToolbarContribution, refreshView and bindCommands dereference them without checks.
   */
  ToolbarHost toolbarHost;
  ViewerHolder viewerHolder;
  /**
   * Null until bindCommands runs; refreshView passes it along as is.
   */
  private MenuContributor menuContributor;
  Control control;
  ContextBinder contextBinder;

  public HistoryGraphPanel(
      @NotNull LogPane pane,
      boolean horizontal,
      AppContext context,
      @NotNull CommitCache cache,
      @NotNull RowFactory rowFactory,
      @NotNull RootNode rootNode,
      @NotNull ContextProvider contextProvider,
      @NotNull UiWorkQueue queue,
      @NotNull GraphDataSource dataSource,
      CommitHandler commitHandler,
      LogPreferences preferences,
      @Nullable LogFilter logFilter,
      @NotNull CommitFilter commitFilter,
      TaskRunner taskRunner,
      ErrorHandler errorHandler
  ) {
    // Each @NotNull argument is checked in order, and reportNull throws, so the first null stops
    // construction.
    if (pane == null) {
      reportNull(0);
    }

    if (cache == null) {
      reportNull(1);
    }

    if (rowFactory == null) {
      reportNull(2);
    }

    if (rootNode == null) {
      reportNull(3);
    }

    if (contextProvider == null) {
      reportNull(4);
    }

    if (queue == null) {
      reportNull(5);
    }

    if (dataSource == null) {
      reportNull(6);
    }

    if (commitFilter == null) {
      reportNull(7);
    }

    this.dataSource = dataSource;
    this.commitHandler = commitHandler;
    this.preferences = preferences;
    LogStateFactory stateFactory = context.getStateFactory();
    GraphOptions options = context.getGraphOptions();
    Palette palette = stateFactory.getPalette();
    this.colorScheme = new ColorScheme(palette);

    // Kept as a field so COLOR_BY_BRANCH reuses the instance the presenter starts with; the author
    // colorer goes only to the presenter.
    this.branchColorer = new CachingColorer(dataSource, new ColorerAdapter(new BranchColorer(new ColorSequence()), true));
    CachingColorer authorColorer = new CachingColorer(dataSource, new ColorerAdapter(new AuthorColorer(new ColorSequence()), true));
    this.graphPresenter = new GraphPresenter(horizontal, context.getWindow(), rowFactory, this.branchColorer, authorColorer, context.getPreferences().getGraphPreferences(), commitFilter);
    // The controller receives this panel while panelHost, laneColorSource and refColorSource are still
    // unset. The cache is passed twice: once as the cache and once as the ref store.
    this.graphController = new GraphSelectionHandler(this, pane, preferences, this.colorScheme, this.graphPresenter, rootNode, stateFactory, true, logFilter, cache, options, commitFilter, contextProvider, context.getTaskRunner(), queue, cache);
    // Wraps the controller created just above, so it has to follow it.
    this.panelHost = new PanelHost(this.graphController, taskRunner, errorHandler);
    this.laneColorSource = new LaneColorSource(pane, this.graphPresenter);
    this.refColorSource = new RefColorSource(pane, this.graphPresenter);
  }

  public void setSelection(@NotNull SelectionTarget target, @Nullable RepositorySelectionHandler handler) {
    if (target == null) {
      reportNull(8);
    }

    this.selectedItem = target;
    this.selectionHandler = handler;
  }

  @NotNull
  public GraphPresenter getGraphPresenter() {
    // These getter checks report through reportNull indices 9 to 11, which throw
    // IllegalStateException; the fields are final and set in the constructor.
    GraphPresenter presenter = this.graphPresenter;
    if (presenter == null) {
      reportNull(9);
    }

    return presenter;
  }

  @NotNull
  public GraphController getGraphController() {
    GraphController controller = this.graphController;
    if (controller == null) {
      reportNull(10);
    }

    return controller;
  }

  @NotNull
  public PanelHost getPanelHost() {
    PanelHost host = this.panelHost;
    if (host == null) {
      reportNull(11);
    }

    return host;
  }

  public void registerActions(LogContext node, ActionRegistry registry) {
    // Reset actions are registered only while the working tree is shown; the options variant wraps
    // the plain one.
    if (this.preferences.isWorkingTreeVisible()) {
      ResetHeadAction resetHeadTask = new ResetHeadAction(this.panelHost, node, this.graphController);
      registry.consume(Commands.RESET_HEAD, resetHeadTask);
      registry.consume(Commands.RESET_HEAD_WITH_OPTIONS, new ResetHeadWithOptionsAction(resetHeadTask, this.panelHost, node, this.graphController));
    }

    registry.consume(Commands.COLOR_BY_BRANCH, new ColoringAction(this.graphPresenter, this.branchColorer));
    // Each call builds new lane and ref colorers, each wrapped in a CachingColorer over the same
    // data source.
    registry.consume(Commands.COLOR_BY_LANE, new ColoringAction(this.graphPresenter, new CachingColorer(this.dataSource, new ColorerAdapter(this.laneColorSource, false))));
    registry.consume(Commands.COLOR_BY_REF, new ColoringAction(this.graphPresenter, new CachingColorer(this.dataSource, new ColorerAdapter(this.refColorSource, false))));
    registry.consume(Commands.COLOR_DEFAULT, new ColoringAction(this.graphPresenter, this.graphPresenter.getDefaultColorer()));

    // The three sort actions share one group, and the two follow-parent actions share another.
    ActionGroup sortState = new ActionGroup();
    registry.consume(Commands.SORT_BY_DATE, new SortAction(SortOrder.DATE, this.graphController, sortState));
    registry.consume(Commands.SORT_TOPOLOGICALLY, new SortAction(SortOrder.TOPOLOGY, this.graphController, sortState));
    registry.consume(Commands.SORT_BY_AUTHOR_DATE, new SortAction(SortOrder.AUTHOR_DATE, this.graphController, sortState));

    ActionGroup pathState = new ActionGroup();
    registry.consume(Commands.FOLLOW_ALL_PARENTS, new FollowParentsAction(false, this.graphController, pathState));
    registry.consume(Commands.FOLLOW_FIRST_PARENT, new FollowParentsAction(true, this.graphController, pathState));
  }

  public void bindCommands(CommandRegistry commands) {
    this.menuContributor = (builder) -> {
      // The preference is read each time the contributor runs, so the reset items and the
      // working-tree submenu follow its current value.
      if (this.preferences.isWorkingTreeVisible()) {
        builder.addAction(commands.getAction(Commands.RESET_HEAD));
        builder.addAction(commands.getAction(Commands.RESET_HEAD_WITH_OPTIONS));
      }

      builder.addSubmenus((SubmenuContributor)(sub) -> {
        MenuSupport.addSubmenu("Coloring", sub, commands, new Commands[]{Commands.COLOR_BY_BRANCH, Commands.COLOR_BY_LANE, Commands.COLOR_BY_REF, Commands.COLOR_DEFAULT});
        MenuSupport.addSubmenu("Sort", sub, commands, new Commands[]{Commands.SORT_BY_DATE, Commands.SORT_TOPOLOGICALLY, Commands.SORT_BY_AUTHOR_DATE});
        MenuSupport.addSubmenu("Follow Parents", sub, commands, new Commands[]{Commands.FOLLOW_ALL_PARENTS, Commands.FOLLOW_FIRST_PARENT});
        this.graphPresenter.addMenuItems(sub);
        if (this.preferences.isWorkingTreeVisible()) {
          MenuSupport.addSubmenu("Show Working Tree", sub, commands, new Commands[]{Commands.SHOW_WORKING_TREE_ALWAYS, Commands.SHOW_WORKING_TREE_WHEN_MODIFIED});
        }

      });
    };
    // The binder gets a supplier, so it reads the presenter's selection at the time it needs it
    // rather than now.
    this.contextBinder.bind(commands, () -> this.graphPresenter.getSelection());
  }

  public void refreshView() {
    this.viewerHolder.update(false, this.menuContributor);
    // Re-lays out the container three levels above the viewer's control, together with all its
    // descendants.
    this.viewerHolder.getControl().getParent().getParent().getParent().layout(true, true);
  }

  public void reloadGraph() {
    this.graphController.reload();
  }

  public void resetToolbar() {
    this.toolbarHost.reset();
  }

  public Tab createGraphTab(TabHost parent) {
    GraphTab tab = new GraphTab(this, "graph", Icons.getGraph(), parent);
    this.graphController.attach(this.graphPresenter, tab);
    return tab;
  }

  public MenuAction getToolbarContribution() {
    return this.toolbarHost.getContribution();
  }

  public void refreshGraph(boolean jumpToNav, @Nullable ScrollMode scrollMode, @Nullable LogFilter filter) throws RepositoryException {
    // jumpToNav true refreshes with CLEAN and false with FORCE; an empty set is passed as the
    // first argument.
    this.graphController.refresh(Collections.emptySet(), jumpToNav ? RefreshMode.CLEAN : RefreshMode.FORCE, scrollMode, filter, TaskContext.DEFAULT, Progress.NONE);
  }

  public void scanWorkingTree(WorkingTreeTask task) {
    // try-with-resources closes the progress operation even when the task throws; the task itself
    // receives Progress.NONE.
    try (Operation op = this.graphController.startProgress(2, Translator.translate("Scanning WT"), TaskContext.DEFAULT)) {
      task.run(Progress.NONE);
    }

  }

  private static void reportNull(int index) {
    String format;
    switch (index) {
      case 9:
      case 10:
      case 11:
        format = "@NotNull method must not return null";
        break;
      default:
        format = "Argument %s for @NotNull parameter must not be null";
    }

    int argCount;
    switch (index) {
      case 9:
      case 10:
      case 11:
        argCount = 0;
        break;
      default:
        argCount = 1;
    }

    Object[] args = new Object[argCount];
    switch (index) {
      case 1:
        args[0] = "3";
        break;
      case 2:
        args[0] = "4";
        break;
      case 3:
        args[0] = "5";
        break;
      case 4:
        args[0] = "6";
        break;
      case 5:
        args[0] = "7";
        break;
      case 6:
        args[0] = "8";
        break;
      case 7:
        args[0] = "12";
        break;
      case 9:
      case 10:
      case 11:
        break;
      default:
        args[0] = "0";
    }

    String message = String.format(format, args);
    RuntimeException exception;
    switch (index) {
      case 9:
      case 10:
      case 11:
        exception = new IllegalStateException(message);
        break;
      default:
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }
}
