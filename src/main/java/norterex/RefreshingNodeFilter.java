/*
 * Filters log nodes down to those whose focused repository the RepositoryFilter accepts, and
 * re-runs the filtering whenever the filter reports a change. refreshNode feeds each node's
 * repositories back into the filter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefreshingNodeFilter extends FilteredNode {
  private final RepositoryFilter filter;

  public RefreshingNodeFilter(@NotNull LogContext node, RepositoryFilter filter) {
    if (node == null) {
      reportNull(0);
    }

    super(node);

    this.filter = filter;

    // Each change notification schedules update through ThreadChecker.asyncExec instead of running
    // it inside the listener call.
    filter.addListener(changedFilter -> ThreadChecker.asyncExec(this::update));

    initialize();
    this.update();
  }

  @Override
  protected boolean matches(@NotNull LogContext node) {
    if (node == null) {
      reportNull(1);
    }

    RepositoryRoot repo = node.getFocusedRoot();
    // A node without a focused root never matches.
    return (repo != null) && this.filter.accepts(repo);
  }

  @Override
  protected void refreshNode(@NotNull LogContext node) {
    if (node == null) {
      reportNull(2);
    }

    this.filter.setRepositories(node.getRepositories());
  }

  private static void reportNull(int index) {
    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
  }
}
