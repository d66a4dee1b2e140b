/*
 * Decides whether the show-log command is enabled for the current selection and, when run, opens a
 * log for it. A root selection defers to ActionUtils for both checks. A path selection needs a
 * single node whose path info carries a commit and whose log mode is FILE. executeLog builds a
 * FileLogTarget, looks up the commit limit from the changes panel and passes the target and any
 * commit to ActionUtils.showLog.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class LogCommandHandler extends AbstractCommandHandler<ActionContext> {

  private static final Logger LOG = LogFactory.getLogger("norterex.deepgit");
  private final ChangesPanel changesPanel;
  private final Refresher refresher;
  private final ErrorHandler errorHandler;

  public LogCommandHandler(@NotNull ActionContext actionContext, @NotNull ChangesPanel changesPanel, @NotNull Refresher refresher, @NotNull ErrorHandler errorHandler) {
    super(actionContext);

    this.changesPanel = changesPanel;
    this.refresher = refresher;
    this.errorHandler = errorHandler;

    initialize();
  }

  @Override
  protected boolean isActionEnabled(@NotNull ActionContext context) {
    // Disabled outright when there is no repository.
    if (!context.hasRepository(true)) {
      return false;
    }

    SelectionState selectionState = context.getSelectionState();

    if (selectionState.isRootSelection()) {
      return ActionUtils.canShowLog(selectionState);
    } else {
      final PathNode pathNode = context.getFocusedPathNode();
      List<PathNode> selectedNodes = context.getSelectedPathNodes();

      final PathNode explicitlySelectedNode;

      // The focused node wins; without it, exactly one selected node is needed, and zero or
      // several disable the command.
      if (pathNode != null) {
        explicitlySelectedNode = pathNode;
      } else if (selectedNodes.size() == 1) {
        explicitlySelectedNode = selectedNodes.get(0);
      } else {
        return false;
      }

      // The second element of the resolved path info is the commit that executeLog later casts to
      // CommitId.
      return PathInfo.resolve(explicitlySelectedNode).getSecond() != null && explicitlySelectedNode.getLogMode() == LogMode.FILE;
    }
  }

  @Override
  protected boolean isLogEnabled(@NotNull ActionContext context) {
    SelectionState selectionState = context.getSelectionState();

    // Path selections fall back to the base handler's rule.
    if (selectionState.isRootSelection()) {
      return ActionUtils.isEnabled(selectionState);
    } else {
      return super.isLogEnabled(context);
    }
  }

  @Override
  protected void executeLog(@NotNull ActionContext context) {
    // Node lookup order is: the focused node, then the only entry of the selection list, then the
    // selected node (the order isActionEnabled decides by).
    PathNode selectedPathNode = context.getFocusedPathNode();

    if (selectedPathNode == null) {
      List<PathNode> selectedNodes = context.getSelectedPathNodes();
      selectedPathNode = selectedNodes.size() == 1 ? selectedNodes.get(0) : null;
    }

    // Falls back to the single selected node, so the command still runs after the list lookup
    // finds several entries.
    if (selectedPathNode == null) {
      selectedPathNode = context.getSelectedPathNode();
    }

    final PathNode pathNode = selectedPathNode;
    final RepositoryRoot repositoryRoot;

    // With no node at all the command only logs at debug level and opens nothing.
    if (pathNode == null) {
      LOG.debug("No more path selected.");
      return;
    } else {
      repositoryRoot = context.getRepositoryRoot(false);
    }

    final FileLogTarget logTarget = new FileLogTarget(repositoryRoot, pathNode.getFilePath());
    final Integer logCommitLimit = ActionUtils.getCommitLimit(logTarget, changesPanel);
    final SelectionState selectionState = context.getSelectionState();

    // Root selections log the node's own path with no commit; path selections use the resolved
    // file path and commit instead.
    if (selectionState.isRootSelection()) {
      ActionUtils.showLog(logTarget, logCommitLimit, null, refresher, errorHandler);
    } else {
      Pair pathInfo = PathInfo.resolve(pathNode);
      CommitId commitId = (CommitId) pathInfo.getSecond();
      final FileLogTarget fileLogTarget = new FileLogTarget(repositoryRoot, (FilePath) pathInfo.getFirst());

      ActionUtils.showLog(fileLogTarget, logCommitLimit, commitId, refresher, errorHandler);
    }
  }

}
