package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/** The Log window a model is built for: the repositories it shows and the one in focus. */
public interface LogContext {
    @Nullable
    RepositoryRoot getFocusedRoot();

    Collection<RepositoryRoot> getRepositories();
}
