package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.Nullable;

public final class FileTypes {
    private FileTypes() {
    }

    /** FILE for a regular or executable file at path in rev (null: HEAD); a link, tree or submodule is OTHER. */
    public static FileType getType(GitRepository repository, FilePath path, @Nullable CommitId rev) {
        final CommitId commitId = rev != null ? rev : repository.resolveHead();
        final CommitInfo commit = commitId != null ? repository.findCommitInfo(commitId) : null;
        try {
            final TreeWalk walk = commit != null
                ? GitRepository.findPathInTrees(repository.getRepository(), path, commit.getTreeId()) : null;
            return walk == null ? FileType.MISSING
                : (walk.getRawMode(0) & FileMode.TYPE_MASK) == FileMode.TYPE_FILE ? FileType.FILE : FileType.OTHER;
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }
}
