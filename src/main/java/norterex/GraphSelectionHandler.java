/*
 * Applies a commit selection in the history graph and then records it on the owning panel. The
 * target's refs stay highlighted only while selectCommit runs. On success the commit goes into the
 * ref store, and the panel's selected item and optional repository handler point at its
 * repository, or are cleared when no commit is given.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class GraphSelectionHandler extends GraphController {
  /**
   * Receives the applied commit only after selectCommit succeeds.
   */
  final CommitCache refStore;
  final HistoryGraphPanel owner;

  GraphSelectionHandler(
      HistoryGraphPanel owner,
      LogPane pane,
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
      TaskRunner taskRunner,
      WorkQueue queue,
      CommitCache refStore
  ) {
    this.owner = owner;
    this.refStore = refStore;
    // The fields are assigned before super, so they are already set while the superclass
    // constructor runs.
    super(pane, preferences, colorScheme, graphPresenter, rootNode, stateFactory, showContext, logFilter, cache, options, commitFilter, contextProvider, taskRunner, queue);
  }

  @Override
  protected boolean applySelection(@Nullable GraphCommit graphCommit, @Nullable LogState state, @Nullable CommitSelection target) {
    // Either both are null, or both are set and the commit lies in the state's repository; any
    // other combination throws IllegalStateException.
    Preconditions.checkState((graphCommit == null) && (state == null) || (graphCommit != null) && (state != null) && (RepositoryPaths.isSame(graphCommit.getRepositoryPath(), state.getRepositoryRoot())));
    RepositoryRoot repositoryRoot;
    HeadInfo headInfo;
    RepositoryInfo repositoryInfo;
    if (state != null) {
      repositoryRoot = state.getRepositoryRoot();
      headInfo = state.getHeadInfo();
      repositoryInfo = RepositoryInfo.of(state.getRepositoryRoot());
    } else {
      repositoryRoot = null;
      headInfo = null;
      repositoryInfo = null;
    }

    Set selectedRefs = new HashSet();
    if (target != null) {
      selectedRefs.addAll(target.getRefs());
    }

    this.owner.graphPresenter.setHighlightedRefs(selectedRefs);

    try {
      // A false result returns false and leaves refStore and the panel's selection untouched.
      if (!this.selectCommit(graphCommit, (selected) -> {
        this.owner.contextBinder.setRepositoryRoot(repositoryRoot);
        return true;
      })) {
        return false;
      }
    } finally {
      // Runs even if selectCommit returns false or throws, so the highlighted refs never outlast
      // this call.
      this.owner.graphPresenter.setHighlightedRefs(Collections.emptySet());
    }

    // The working-tree or index row (no commit) clears the stored selection, so a reload keeps that row.
    this.refStore.update(graphCommit, true);
    if (graphCommit != null) {
      this.owner.selectedItem.select(graphCommit.getRepositoryPath(), headInfo);
      if (this.owner.selectionHandler != null) {
        this.owner.selectionHandler.setRepository(repositoryInfo);
      }
    } else {
      this.owner.selectedItem.select(null, null);
      if (this.owner.selectionHandler != null) {
        this.owner.selectionHandler.setRepository(null);
      }
    }

    return true;
  }
}
