package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An open repository with what reading it needs; close it when done. */
public class ClientEnvironment implements AutoCloseable {
    @NotNull
    private final GitRepository repository;
    @NotNull
    private final StatusFilter statusFilter;
    @NotNull
    private final Context context;

    /**
     * @param workTree         the working tree (a directory without repository gives an invalid one)
     * @param workingDirectory the directory the user started from, if any
     */
    public ClientEnvironment(@NotNull File workTree, @Nullable File workingDirectory) {
        this.repository = new GitRepository(workTree, new RepositoryLocation(workTree), FS.DETECTED);
        this.statusFilter = new StatusFilter(FS.DETECTED);
        this.context = new Context(workingDirectory);
    }

    @NotNull
    public GitRepository getGitRepository() {
        return repository;
    }

    /** The environment as the repository a Log window reads (it resolves the revisions the user names). */
    @NotNull
    public ClientEnvironment getRepository() {
        return this;
    }

    /** The git identity (user.name, user.email) the repository's config gives. */
    @Nullable
    public PersonInfo getPersonIdent() {
        return repository.getPersonIdent();
    }

    @NotNull
    public CommitId resolve(@NotNull Revision revision) throws GitException {
        try {
            return repository.resolveObjectName(revision.getName());
        }
        catch (RepositoryException e) {
            throw new GitException(e.getMessage());
        }
    }

    @NotNull
    public Context getEnvironment() {
        return context;
    }

    @NotNull
    public StatusFilter getStatusFilter() {
        return statusFilter;
    }

    @NotNull
    public Context getContext() {
        return context;
    }

    @Override
    public void close() {
        repository.closeAll();
    }

    public record Context(@Nullable File workingDirectory) {
        @Nullable
        public File getWorkingDirectory() {
            return workingDirectory;
        }
    }
}
