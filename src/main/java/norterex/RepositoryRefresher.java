package norterex;

import org.jetbrains.annotations.NotNull;

/** Brings the repository's view up to date after a Git-Flow step changed it. */
public final class RepositoryRefresher {
    private final GitFlowContext context;

    public RepositoryRefresher(@NotNull GitFlowContext context) {
        this.context = context;
    }

    /** Re-reads the refs, so later reads see what git wrote. */
    public void refresh() {
        context.getRepository().getRepository().getRefDatabase().refresh();
    }

    /** Fetches all branches of the remote. */
    public void fetch(@NotNull RemoteId remote, @NotNull ProgressOutput output) {
        context.git(output, "fetch", remote.getName());
    }
}
