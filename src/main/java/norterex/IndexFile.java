/*
 * Wraps a JGit DirCache read from an index file. open loads it, and refresh reads it again only
 * when JGit reports that the file changed on disk. getEntries and getInfo work on whatever is
 * loaded at the time, and close drops the loaded entries. IO failures surface as
 * RepositoryException, and Entries.getEntry looks up one path at one stage.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The index file of a working tree, read once and again when it changed on disk. */
public final class IndexFile {
    private final DirCache cache;

    private IndexFile(DirCache cache) {
        this.cache = cache;
    }

    /** A missing file reads as an empty index. */
    @NotNull
    public static IndexFile open(@NotNull File indexFile, @NotNull FS fs) {
        try {
            return new IndexFile(DirCache.read(indexFile, fs));
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    public void refresh() {
        try {
            if (cache.isOutdated()) {
                cache.read();
            }
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /** Drops the entries read; the index keeps no file open. */
    public void close() {
        cache.clear();
    }

    @NotNull
    public Entries getEntries() {
        return new Entries(cache);
    }

    @NotNull
    public IndexInfo getInfo() {
        return new IndexInfo(cache.hasUnmergedPaths());
    }

    public record Entries(@NotNull DirCache cache) {
        @Nullable
        public DirCacheEntry getEntry(@NotNull FilePath path, @NotNull IndexStage stage) {
            final String gitPath = path.toGitPath();
            // findEntry gives the position of the path's first entry in the sorted entries, or a
            // negative value when the path is absent. A path's stages sit next to each other, so
            // the loop stops at the first other path.
            final int first = cache.findEntry(gitPath);
            if (first < 0) {
                return null;
            }
            for (int i = first; i < cache.getEntryCount(); i++) {
                final DirCacheEntry entry = cache.getEntry(i);
                if (!entry.getPathString().equals(gitPath)) {
                    break;
                }
                // Stages are compared by ordinal, so DEFAULT matches stage 0, an entry without
                // conflict.
                if (entry.getStage() == stage.ordinal()) {
                    return entry;
                }
            }
            return null;
        }
    }
}
