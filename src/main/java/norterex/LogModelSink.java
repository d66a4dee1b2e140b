/*
 * Receives a log load's outcome: a model with a selection, an exception, or only the root when
 * that root is unusable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LogModelSink {
  void setModel(
      @NotNull LogRepository repository,
      @NotNull LogSettings settings,
      @Nullable LogModel model,
      @Nullable CommitSelection selection,
      @Nullable RepositoryRoot root,
      @Nullable RepositoryException exception
  );
}
