package norterex;

import java.io.File;

import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;

/** An entry of the index and the file on disk it stands for. */
public record IndexEntry(DirCacheEntry entry, File file) {
    /** MODIFIED when the file's size or time differs from what the index recorded, as git's own quick check. */
    public IndexEntryState getState() {
        return file.isFile() && (file.length() != entry.getLength() || file.lastModified() != entry.getLastModifiedInstant().toEpochMilli())
            ? IndexEntryState.MODIFIED : IndexEntryState.UNCHANGED;
    }

    public IndexEntryType getType() {
        return FileMode.REGULAR_FILE.equals(entry.getFileMode()) || FileMode.EXECUTABLE_FILE.equals(entry.getFileMode())
            ? IndexEntryType.FILE : IndexEntryType.OTHER;
    }
}
