package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Controller that mirrors the graph selection into the owning panel and its ref store.
 */
class GraphSelectionHandler extends GraphController {
  final CommitCache refStore;
  final HistoryGraphPanel owner;

  GraphSelectionHandler(
      HistoryGraphPanel owner,
      LogPane position,
      LogPreferences preferences,
      ColorScheme colorScheme,
      GraphPresenter graphPresenter,
      RootNode rootNode,
      LogStateFactory stateFactory,
      boolean showContext,
      LogFilter logFilter,
      CommitCache cache,
      GraphOptions options,
      CommitFilter commitFilter,
      ContextProvider contextProvider,
      TaskRunner exceptionHandler,
      WorkQueue viewer,
      CommitCache refStore
  ) {
    // Assigned before the super call, so both fields are already set during superclass
    // construction.
    this.owner = owner;
    this.refStore = refStore;
    super(position, preferences, colorScheme, graphPresenter, rootNode, stateFactory, showContext, logFilter, cache, options, commitFilter, contextProvider, exceptionHandler, viewer);
  }

  @Override
  protected boolean applySelection(@Nullable GraphCommit graphCommit, @Nullable LogState headCommit, @Nullable CommitSelection target) {
    // Commit and state are either both null, or both set and from the same repository.
    Preconditions.checkState((graphCommit == null) && (headCommit == null) || (graphCommit != null) && (headCommit != null) && (RepositoryPaths.isSame(graphCommit.getRepositoryPath(), headCommit.getRepositoryRoot())));
    RepositoryRoot repositoryRoot;
    HeadInfo headRefCommit;
    RepositoryInfo branchInfo;
    if (headCommit != null) {
      repositoryRoot = headCommit.getRepositoryRoot();
      headRefCommit = headCommit.getHeadInfo();
      branchInfo = RepositoryInfo.of(headCommit.getRepositoryRoot());
    } else {
      repositoryRoot = null;
      headRefCommit = null;
      branchInfo = null;
    }

    Set selectedRefs = new HashSet();
    if (target != null) {
      selectedRefs.addAll(target.getRefs());
    }

    // The highlight lasts only while selectCommit runs. The finally block clears it even on false
    // or an exception.
    this.owner.graphPresenter.setHighlightedRefs(selectedRefs);

    try {
      if (!this.selectCommit(graphCommit, (composite) -> {
        this.owner.contextBinder.setRepositoryRoot(repositoryRoot);
        return true;
      })) {
        // A refused selection leaves the ref store and the panel's selection untouched.
        return false;
      }
    } finally {
      this.owner.graphPresenter.setHighlightedRefs(Collections.emptySet());
    }

    // The working-tree or index row (no commit) clears the stored selection, so a reload keeps that row.
    this.refStore.update(graphCommit, true);
    if (graphCommit != null) {
      this.owner.selectedItem.select(graphCommit.getRepositoryPath(), headRefCommit);
      // selectionHandler is optional and may be null.
      if (this.owner.selectionHandler != null) {
        this.owner.selectionHandler.setRepository(branchInfo);
      }
    } else {
      this.owner.selectedItem.select((RepositoryPath)null, (HeadInfo)null);
      if (this.owner.selectionHandler != null) {
        this.owner.selectionHandler.setRepository((RepositoryInfo)null);
      }
    }

    return true;
  }
}
