package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the initial log model on the work queue. It returns a callback that hands the model, or
 * the failure, to the model sink.
 */
class LogInitializer extends AsyncInitializer {
  private static final Logger2 log = Loggers.get("norterex.log");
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
  private final GraphController progressLoader;
  private final LogModelSink modelSink;
  @NotNull
  private final RefProvider refProvider;
  private final ProgressReporter progressMonitor;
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
      @NotNull GraphController progressLoader,
      @NotNull CommitFilter commitFilter,
      @NotNull GraphStore graphStore,
      @NotNull LogListener logListener,
      @NotNull LogFilter logFilter,
      @NotNull LogModelSink modelSink,
      @NotNull WorkQueue processor
  ) {
    // These checks run before super, so the logSettings.getName() call there cannot meet a null
    // settings.
    if (repository == null) {
      $$$reportNull$$$0(0);
    }

    if (logSettings == null) {
      $$$reportNull$$$0(1);
    }

    if (anchor == null) {
      $$$reportNull$$$0(2);
    }

    if (environmentFactory == null) {
      $$$reportNull$$$0(3);
    }

    if (refProvider == null) {
      $$$reportNull$$$0(4);
    }

    if (preferences == null) {
      $$$reportNull$$$0(5);
    }

    if (options == null) {
      $$$reportNull$$$0(6);
    }

    if (progressLoader == null) {
      $$$reportNull$$$0(7);
    }

    if (commitFilter == null) {
      $$$reportNull$$$0(8);
    }

    if (graphStore == null) {
      $$$reportNull$$$0(9);
    }

    if (logListener == null) {
      $$$reportNull$$$0(10);
    }

    if (logFilter == null) {
      $$$reportNull$$$0(11);
    }

    if (modelSink == null) {
      $$$reportNull$$$0(12);
    }

    if (processor == null) {
      $$$reportNull$$$0(13);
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
    this.progressLoader = progressLoader;
    this.commitFilter = commitFilter;
    this.graphStore = graphStore;
    this.logListener = logListener;
    this.logFilter = logFilter;
    this.modelSink = modelSink;
  }

  @Override
  @Nullable
  protected InitializationResult initialize(@NotNull TaskContext vcs, @NotNull Progress progress) throws OperationCancelledException {
    if (vcs == null) {
      $$$reportNull$$$0(14);
    }

    if (progress == null) {
      $$$reportNull$$$0(15);
    }

    log.debug("Initialize " + this.logSettings + " (anchorToDisplay=" + this.anchor.getAnchorToDisplay() + ";anchorCommit=" + this.anchor.getAnchorCommit() + ")");
    RepositoryPath path = this.logSettings.getPath();
    LogModel model = null;
    RepositoryException exception = null;
    CommitSelection commitToSelect = null;

    try {
      // Built first but published only after the whole build succeeds. On a repository error,
      // model stays null.
      LogModel tmpModel = new LogModel(this.repository, this.logSettings, this.preferences, this.options, this.environmentFactory, this.graphStore, this.logListener);
      long timeStamp = TimeSource.currentMillis();
      EnvironmentInfo nativeEnv;
      LogBuilder buildLog;
      CommitGraphModel model_;
      CommitSelection selectionCandidate;
      // The operation spans both the environment scope and the later build.
      try (Operation op = this.progressLoader.startOperation(vcs)) {
        BuildOptions options;
        CommitId scanSelection;
        // The client environment is closed before buildLog.build runs. The build receives the
        // environment factory instead.
        try (ClientEnvironment env = this.environmentFactory.createClientEnvironment(path)) {
          nativeEnv = EnvironmentInfo.of(env.getEnvironment());
          options = new BuildOptions(false, false, this.progressLoader.getSettings().isDetailed());
          WorkingTreeState wtState = this.wtStateFactory.createWtState(tmpModel);
          buildLog = LogBuilder.create(this.logSettings.getPath(), false, this.settings, this.cache, FilePath.ROOT, this.selection, false, env, options, wtState, this.commitFilter, progress);
          RepositoryRoot repo = buildLog.getState().getRepositoryRoot();
          // An invalid repository whose branch type is not NONE ends here. The sink gets only the
          // root, with no model, selection or exception.
          if (!LogBuilder.isValid(repo) && repo.getBranchType() != BranchType.NONE) {
            return (errorHandler) -> {
              this.modelSink.setModel(this.repository, this.logSettings, (LogModel)null, (CommitSelection)null, repo, (RepositoryException)null);
            };
          }

          model_ = new CommitGraphModel(this.stateFactory, true, this.cache, this.refProvider);
          DisplayAnchor resolvedPath = this.anchor.getAnchorToDisplay();
          LogState logState = buildLog.getState();
          CommitLookup logView = model_.getLookup(logState);
          scanSelection = null;
          if (resolvedPath != null) {
            scanSelection = logView.findCommit(resolvedPath);
          }

          // An explicit selection wins over the commit found for the display anchor. With neither,
          // nothing is selected.
          if (this.selection != null) {
            selectionCandidate = new CommitSelection(this.selection, resolvedPath, SelectionMode.SET);
          } else if (scanSelection != null) {
            selectionCandidate = new CommitSelection(scanSelection, resolvedPath, SelectionMode.SET);
          } else {
            selectionCandidate = null;
          }

          // Runs inside the environment scope, before the full build.
          model_.initialize(logState, this.progressMonitor, resolvedPath);
        }

        buildLog.build(this.environmentFactory, new LogBuildCallback(this, model_, scanSelection), Collections.emptyList(), options, Filters.none(), this.logFilter, op, progress);
      }

      tmpModel.setData(buildLog, model_, nativeEnv);
      model = tmpModel;
      commitToSelect = selectionCandidate;
      long endTs = TimeSource.currentMillis();
      log.info("Initial building of Log for " + buildLog.getName() + " took " + (endTs - timeStamp) + "ms (logOnlyHead=" + buildLog.isLogOnlyHead() + ")");
    } catch (OperationCancelledException ex1) {
      throw ex1;
    } catch (RepositoryException ex2) {
      log.error(ex2.getMessage(), ex2);
      exception = ex2;
    }

    // Copies for the lambda. After a repository error, model and selection are null. The root
    // passed is always null on this path.
    final LogModel finalModel = model;
    final CommitSelection finalSelection = commitToSelect;
    final RepositoryException finalException = exception;
    return (errorHandler) -> {
      this.modelSink.setModel(this.repository, this.logSettings, finalModel, finalSelection, (RepositoryRoot)null, finalException);
    };
  }

  /**
   * Maps the check index to the position of the null argument. For example, index 4 gives "9"
   * (refProvider), and 15 gives "1" (progress in initialize).
   */
  private static void $$$reportNull$$$0(int index) {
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
