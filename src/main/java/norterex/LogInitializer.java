/*
 * Builds a repository's log model asynchronously and returns a callback that hands the outcome to
 * a LogModelSink. initialize opens a controller operation and a client environment and creates a
 * LogBuilder. It then either stops early when the repository root is unusable, or sets up the
 * commit graph and picks the commit to select. After the environment closes, it runs the full
 * build and stores the results in a new LogModel. Cancellation propagates, while a
 * RepositoryException is logged and passed to the sink in place of a model.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogInitializer extends AsyncInitializer {
  private static final Logger log = Loggers.get("norterex.log");
  private final LogRepository repository;
  private final LogSettings logSettings;
  private final LogAnchor anchor;
  private final ClientEnvironmentFactory environmentFactory;
  private final LogStateFactory stateFactory;
  private final CommitCache cache;
  private final LogOptions options;
  @NotNull
  private final CommitFilter commitFilter;
  private final GraphStore graphStore;
  private final LogListener logListener;
  private final LogFilter logFilter;
  private final WorkingTreeStateFactory wtStateFactory;
  private final GraphController graphController;
  private final LogModelSink modelSink;
  @NotNull
  private final RefProvider refProvider;
  private final ProgressReporter progressMonitor;
  /**
   * Explicit commit to select; it wins over any commit found for the display anchor.
   */
  private final CommitId selection;
  private final Configuration settings;
  private final LogPreferences preferences;

  public LogInitializer(
      @NotNull LogRepository repository,
      @NotNull LogSettings logSettings,
      @Nullable CommitId selection,
      @NotNull LogAnchor anchor,
      @NotNull ClientEnvironmentFactory environmentFactory,
      LogStateFactory stateFactory,
      Configuration settings,
      LogCommitCache cache,
      WorkingTreeStateFactory wtStateFactory,
      @NotNull RefProvider refProvider,
      ProgressReporter progressMonitor,
      @NotNull LogPreferences preferences,
      @NotNull LogOptions options,
      @NotNull GraphController graphController,
      @NotNull CommitFilter commitFilter,
      @NotNull GraphStore graphStore,
      @NotNull LogListener logListener,
      @NotNull LogFilter logFilter,
      @NotNull LogModelSink modelSink,
      @NotNull WorkQueue processor
  ) {
    // Arguments are checked before super, so a null one throws IllegalArgumentException before
    // logSettings.getName() runs or the base class receives the processor.
    if (repository == null) {
      reportNull(0);
    }

    if (logSettings == null) {
      reportNull(1);
    }

    if (anchor == null) {
      reportNull(2);
    }

    if (environmentFactory == null) {
      reportNull(3);
    }

    if (refProvider == null) {
      reportNull(4);
    }

    if (preferences == null) {
      reportNull(5);
    }

    if (options == null) {
      reportNull(6);
    }

    if (graphController == null) {
      reportNull(7);
    }

    if (commitFilter == null) {
      reportNull(8);
    }

    if (graphStore == null) {
      reportNull(9);
    }

    if (logListener == null) {
      reportNull(10);
    }

    if (logFilter == null) {
      reportNull(11);
    }

    if (modelSink == null) {
      reportNull(12);
    }

    if (processor == null) {
      reportNull(13);
    }

    super(logSettings.getName(), processor);

    this.repository = repository;
    this.logSettings = logSettings;
    this.selection = selection;
    this.anchor = anchor;
    this.environmentFactory = environmentFactory;
    this.stateFactory = stateFactory;
    this.settings = settings;
    this.cache = cache;
    this.wtStateFactory = wtStateFactory;
    this.refProvider = refProvider;
    this.progressMonitor = progressMonitor;
    this.preferences = preferences;
    this.options = options;
    this.graphController = graphController;
    this.commitFilter = commitFilter;
    this.graphStore = graphStore;
    this.logListener = logListener;
    this.logFilter = logFilter;
    this.modelSink = modelSink;
  }

  @Override
  @Nullable
  protected InitializationResult initialize(@NotNull TaskContext context, @NotNull Progress progress) throws OperationCancelledException {
    if (context == null) {
      reportNull(14);
    }

    if (progress == null) {
      reportNull(15);
    }

    log.debug("Initialize " + this.logSettings + " (anchorToDisplay=" + this.anchor.getAnchorToDisplay() + ";anchorCommit=" + this.anchor.getAnchorCommit() + ")");
    RepositoryPath path = this.logSettings.getPath();
    // model and commitToSelect are assigned only after the build completes, and exception only on
    // RepositoryException, so the final callback carries either a model or an exception.
    LogModel model = null;
    RepositoryException exception = null;
    CommitSelection commitToSelect = null;

    try {
      LogModel newModel = new LogModel(this.repository, this.logSettings, this.preferences, this.options, this.environmentFactory, this.graphStore, this.logListener);
      long timeStamp = TimeSource.currentMillis();
      EnvironmentInfo environment;
      LogBuilder builder;
      CommitGraphModel graph;
      CommitSelection selectionCandidate;
      // The operation spans both the environment setup and builder.build, and closes when this
      // block ends.
      try (Operation op = this.graphController.startOperation(context)) {
        BuildOptions buildOptions;
        CommitId scanSelection;
        // The client environment is closed before builder.build runs. The build receives the
        // environment factory instead.
        try (ClientEnvironment env = this.environmentFactory.createClientEnvironment(path)) {
          environment = EnvironmentInfo.of(env.getEnvironment());
          // The same options object is reused by builder.build below.
          buildOptions = new BuildOptions(false, false, this.graphController.getSettings().isDetailed());
          WorkingTreeState wtState = this.wtStateFactory.createWtState(newModel);
          builder = LogBuilder.create(this.logSettings.getPath(), false, this.settings, this.cache, FilePath.ROOT, this.selection, false, env, buildOptions, wtState, this.commitFilter, progress);
          RepositoryRoot root = builder.getState().getRepositoryRoot();
          // An invalid root whose branch type is not NONE ends initialization; the result gives
          // the sink that root with no model, selection or exception, and both resources close on
          // return.
          if (!LogBuilder.isValid(root) && root.getBranchType() != BranchType.NONE) {
            return (errorHandler) -> {
              this.modelSink.setModel(this.repository, this.logSettings, null, null, root, null);
            };
          }

          graph = new CommitGraphModel(this.stateFactory, true, this.cache, this.refProvider);
          DisplayAnchor displayAnchor = this.anchor.getAnchorToDisplay();
          LogState logState = builder.getState();
          CommitLookup lookup = graph.getLookup(logState);
          scanSelection = null;
          // Stays null when there is no anchor or the anchor matches no commit.
          if (displayAnchor != null) {
            scanSelection = lookup.findCommit(displayAnchor);
          }

          // Choice order: explicit selection, then the commit found for the anchor, else none;
          // either choice carries the display anchor with SelectionMode.SET.
          if (this.selection != null) {
            selectionCandidate = new CommitSelection(this.selection, displayAnchor, SelectionMode.SET);
          } else if (scanSelection != null) {
            selectionCandidate = new CommitSelection(scanSelection, displayAnchor, SelectionMode.SET);
          } else {
            selectionCandidate = null;
          }

          graph.initialize(logState, this.progressMonitor, displayAnchor);
        }

        // scanSelection also goes to the build callback.
        builder.build(this.environmentFactory, new LogBuildCallback(this, graph, scanSelection), Collections.emptyList(), buildOptions, Filters.none(), this.logFilter, op, progress);
      }

      newModel.setData(builder, graph, environment);
      model = newModel;
      commitToSelect = selectionCandidate;
      // Elapsed time runs from just after the model is constructed to the end of the build; for
      // example, 1000 ms at the start and 1450 ms at the end logs 450ms.
      long endTs = TimeSource.currentMillis();
      log.info("Initial building of Log for " + builder.getName() + " took " + (endTs - timeStamp) + "ms (logOnlyHead=" + builder.isLogOnlyHead() + ")");
    } catch (OperationCancelledException ex) {
      // Cancellation is rethrown, so no sink callback is produced.
      throw ex;
    } catch (RepositoryException ex) {
      // The failure is logged and then reported through the sink rather than thrown.
      log.error(ex.getMessage(), ex);
      exception = ex;
    }

    final LogModel finalModel = model;
    final CommitSelection finalSelection = commitToSelect;
    final RepositoryException finalException = exception;
    // The sink is called only when the returned callback runs; the root argument is always null on
    // this path.
    return (errorHandler) -> {
      this.modelSink.setModel(this.repository, this.logSettings, finalModel, finalSelection, null, finalException);
    };
  }

  /**
   * Maps the check index to the parameter position shown in the message: indices 0 to 13 are
   * constructor arguments (13, processor, gives "Argument 19"), while 14 and 15 are initialize's
   * context and progress, giving "0" and "1".
   */
  private static void reportNull(int index) {
    Object[] args = new Object[1];
    switch (index) {
      case 1:
      case 15:
        args[0] = "1";
        break;
      case 2:
        args[0] = "3";
        break;
      case 3:
        args[0] = "4";
        break;
      case 4:
        args[0] = "9";
        break;
      case 5:
        args[0] = "11";
        break;
      case 6:
        args[0] = "12";
        break;
      case 7:
        args[0] = "13";
        break;
      case 8:
        args[0] = "14";
        break;
      case 9:
        args[0] = "15";
        break;
      case 10:
        args[0] = "16";
        break;
      case 11:
        args[0] = "17";
        break;
      case 12:
        args[0] = "18";
        break;
      case 13:
        args[0] = "19";
        break;
      default:
        args[0] = "0";
    }

    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
