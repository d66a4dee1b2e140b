package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The refs of a repository read at one moment, each with its commit (tags peeled), and HEAD's branch. */
public final class RefStore {
    private final Map<GitRef, CommitId> targets = new HashMap<>();
    @Nullable
    private GitRef currentBranch;

    @NotNull
    public static RefStore load(@NotNull Repository repo) {
        final RefStore store = new RefStore();
        try {
            for (Ref ref : repo.getRefDatabase().getRefs()) {
                // Of the symbolic refs only HEAD is shown (not e.g. refs/remotes/origin/HEAD).
                if (!ref.isSymbolic() || ref.getName().equals(Constants.HEAD)) {
                    final CommitId id = RefResolver.resolveRef(repo, ref);
                    if (id != null) {
                        store.targets.put(RefSpec.of(ref.getName()), id);
                    }
                }
            }
            final Ref head = repo.exactRef(Constants.HEAD);
            if (head != null && head.isSymbolic()) {
                store.currentBranch = RefSpec.of(head.getTarget().getName());
            }
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
        return store;
    }

    @NotNull
    public Map<GitRef, CommitId> getTargets() {
        return targets;
    }

    /** Null when HEAD is detached. */
    @Nullable
    public GitRef getCurrentBranch() {
        return currentBranch;
    }
}
