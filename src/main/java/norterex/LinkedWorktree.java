package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A working tree added with "git worktree add": its admin directory lies below the common one. */
public record LinkedWorktree(@NotNull File adminDir) {
    @Nullable
    public static LinkedWorktree of(@NotNull GitRepository repo) {
        final Repository repository = repo.getRepository();
        return repository.getDirectory().equals(repository.getCommonDirectory()) ? null : new LinkedWorktree(repository.getDirectory());
    }

    /** The worktree's own HEAD, which the repository opened on it resolves. */
    @NotNull
    public RefSpec getHeadRef() {
        return RefSpec.HEAD;
    }
}
