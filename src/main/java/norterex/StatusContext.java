package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One status reading of a working tree, shared by IndexStatus and WorkingStatus. */
public final class StatusContext {
    @NotNull
    private final File workTree;
    @NotNull
    private final FS fileSystem;
    @Nullable
    private IndexDiff diff;

    /** The config and index info are those the root was loaded with; the status reads both anew. */
    public StatusContext(@NotNull File workTree, @NotNull FS fileSystem, @NotNull Config config, @NotNull IndexInfo indexInfo) {
        this.workTree = workTree;
        this.fileSystem = fileSystem;
    }

    @NotNull
    File getWorkTree() {
        return workTree;
    }

    /** Compares HEAD, index and working tree on the first call. */
    @NotNull
    synchronized IndexDiff getDiff(@Nullable ProgressMonitor monitor) {
        if (diff == null) {
            try (Repository repo = new FileRepositoryBuilder().setWorkTree(workTree).setFS(fileSystem).setup().build()) {
                diff = new StatusQueryImpl(repo, new StatusFilter(fileSystem)).run(monitor);
            }
            catch (IOException | IllegalArgumentException e) {
                throw new RepositoryException(e);
            }
        }
        return diff;
    }
}
