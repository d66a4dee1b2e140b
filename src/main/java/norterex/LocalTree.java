/*
 * Reads HEAD's tree and the index side by side into one path-ordered map. Each entry holds HEAD's
 * id and mode as its old side and the index's id and mode as its new side. Callers classify an
 * entry with stateOf and look one up through getNode. They check the working tree against the
 * index with compare, which hashes a file or asks a submodule's repository for its HEAD.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** HEAD's tree against the index: every path of either, submodules (gitlinks) as single entries. */
public final class LocalTree {
    /**
     * Keyed by path in walk order; either side of an entry is null when the path is missing from
     * HEAD or from the index.
     */
    private final Map<RepoPath, TreeEntry> entries;
    private final EntryFilter filter;

    private LocalTree(Map<RepoPath, TreeEntry> entries, EntryFilter filter) {
        this.entries = entries;
        this.filter = filter;
    }

    @NotNull
    public static LocalTree load(@NotNull Repository repo) {
        final Map<RepoPath, TreeEntry> entries = new LinkedHashMap<>();
        try (TreeWalk walk = new TreeWalk(repo)) {
            // Null on an unborn branch; walking an empty tree instead makes every index path come
            // out as added.
            final ObjectId head = repo.resolve(Constants.HEAD + "^{tree}");
            if (head != null) {
                walk.addTree(head);
            }
            else {
                walk.addTree(new EmptyTreeIterator());
            }
            walk.addTree(new DirCacheIterator(repo.readDirCache()));
            // Recursive walking descends into directories but not into gitlinks, so a submodule
            // stays one entry.
            walk.setRecursive(true);
            while (walk.next()) {
                final RepoPath path = RepoPath.parse(walk.getPathString());
                // Raw mode 0 means the path is absent from that tree: tree 0 is HEAD, tree 1 the
                // index.
                final boolean inHead = walk.getRawMode(0) != 0;
                final boolean inIndex = walk.getRawMode(1) != 0;
                entries.put(path, new TreeEntry(path, inHead ? walk.getObjectId(0) : null, inHead ? walk.getFileMode(0) : null,
                                                inIndex ? walk.getObjectId(1) : null, inIndex ? walk.getFileMode(1) : null));
            }
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
        return new LocalTree(entries, EntryFilter.ALL);
    }

    @NotNull
    public Node getNode(@NotNull RepoPath path) {
        return new Node(entries.get(path));
    }

    @NotNull
    public static TreeChange stateOf(@NotNull TreeEntry entry) {
        // Example: HEAD and the index hold the same id but modes 100644 and 100755, which gives
        // MODIFIED.
        if (entry.getOldId() == null) {
            return TreeChange.ADDED;
        }
        if (entry.getNewId() == null) {
            return TreeChange.REMOVED;
        }
        return entry.getOldId().equals(entry.getNewId()) && Objects.equals(entry.getOldMode(), entry.getNewMode())
               ? TreeChange.UNCHANGED : TreeChange.MODIFIED;
    }

    /**
     * Null when the working-tree file has the id the index records: for a submodule the commit its
     * HEAD is at, for a file its content's blob id.
     */
    @Nullable
    public TreeDifference compare(@NotNull TreeEntry entry, @NotNull WorkingTreeFile file, @NotNull CompareOptions options) {
        // Prefers the index id and falls back to HEAD's for a path removed from the index.
        final ObjectId recorded = entry.getNewId() != null ? entry.getNewId() : entry.getOldId();
        if (recorded == null) {
            return null;
        }
        // A null actual id, from a missing or unreadable file, never equals the recorded id, so it
        // is reported as a difference.
        final ObjectId actual = readId(file.info().file());
        return recorded.equals(actual) ? null : new TreeDifference(recorded, actual);
    }

    public boolean hasGitlinks() {
        return entries.values().stream().anyMatch(e -> e.getOldMode() == FileMode.GITLINK || e.getNewMode() == FileMode.GITLINK);
    }

    @NotNull
    public EntryFilter getFilter() {
        return filter;
    }

    public void forEachEntry(@NotNull Consumer<TreeEntry> action) {
        entries.values().forEach(action);
    }

    @Nullable
    private static ObjectId readId(File file) {
        try {
            if (file.isFile()) {
                // Computes the blob id of the raw bytes without storing anything.
                return new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, Files.readAllBytes(file.toPath()));
            }
            // Anything that is not a regular file is opened as a submodule's work tree, and its
            // HEAD commit is read.
            try (Repository module = new FileRepositoryBuilder().setWorkTree(file).setup().build()) {
                return module.resolve(Constants.HEAD);
            }
        }
        catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public record Node(@Nullable TreeEntry entry) {
        /** The entry at this path; one removed from the index only if includeRemoved. */
        @Nullable
        public TreeEntry getEntry(boolean includeRemoved) {
            // A path not in the map reaches here with a null entry and also gives null.
            return entry != null && (includeRemoved || entry.getNewId() != null) ? entry : null;
        }
    }
}
