/*
 * Diffs two trees with a recursive TreeWalk, then runs JGit's RenameDetector, capped by
 * RenameLimits, over those changes. This finds the old path of the file now at newPath. An
 * instance holds only the repository, so one instance can serve many calls.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.Nullable;

/** Finds where a file of one tree was in another, by git's rename detection. */
final class RenameFinder {
    private final Repository repository;

    private RenameFinder(Repository repository) {
        this.repository = repository;
    }

    static RenameFinder create(Repository repository) {
        return new RenameFinder(repository);
    }

    @Nullable
    Rename findRename(AnyObjectId oldTree, AnyObjectId newTree, FilePath newPath) throws IOException {
        try (TreeWalk walk = new TreeWalk(repository)) {
            walk.setRecursive(true);
            // ANY_DIFF keeps only the paths that differ between the two trees, which is all the
            // detector needs.
            walk.setFilter(TreeFilter.ANY_DIFF);
            // The order of the trees matters: tree 0 is the old one and tree 1 the new one, so
            // each entry's old path comes from oldTree.
            walk.addTree(oldTree);
            walk.addTree(newTree);
            final RenameDetector detector = RenameLimits.apply(new RenameDetector(repository));
            detector.addAll(DiffEntry.scan(walk));
            for (DiffEntry entry : detector.compute()) {
                // Copies count as well, so a file copied from another path yields that source; the
                // first match in compute's order wins.
                if ((entry.getChangeType() == DiffEntry.ChangeType.RENAME || entry.getChangeType() == DiffEntry.ChangeType.COPY)
                    && entry.getNewPath().equals(newPath.getPath())) {
                    return new Rename(FilePath.of(entry.getOldPath()));
                }
            }
        }
        // No rename or copy ends at newPath, e.g. because the file was added or kept its path.
        return null;
    }
}
