package norterex;

import java.io.File;

import org.eclipse.jgit.dircache.DirCacheEntry;
import org.jetbrains.annotations.Nullable;

/** A working tree's index, its entries seen against the files on disk. */
public record GitIndex(IndexFile file, File workTree) {
    @Nullable
    public IndexEntry getEntry(FilePath path) {
        final DirCacheEntry entry = file.getEntries().getEntry(path, IndexStage.DEFAULT);
        return entry != null ? new IndexEntry(entry, new File(workTree, path.toOsPath())) : null;
    }
}
