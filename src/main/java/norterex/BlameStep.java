package norterex;

import org.jetbrains.annotations.Nullable;

/** A commit that changed the file (pathId is its blob there), with the parent side to walk on; no previous at the file's first commit. */
final class BlameStep {
    final CommitInfo commit;
    final FilePath path;
    final CommitId pathId;
    @Nullable
    final CommitInfo previousCommit;
    @Nullable
    final FilePath previousPath;
    @Nullable
    final CommitId previousPathId;

    private BlameStep(CommitInfo commit, FilePath path, CommitId pathId, @Nullable CommitInfo previousCommit,
                      @Nullable FilePath previousPath, @Nullable CommitId previousPathId) {
        this.commit = commit;
        this.path = path;
        this.pathId = pathId;
        this.previousCommit = previousCommit;
        this.previousPath = previousPath;
        this.previousPathId = previousPathId;
    }

    static BlameStep withoutPrevious(CommitInfo commit, FilePath path, CommitId pathId) {
        return new BlameStep(commit, path, pathId, null, null, null);
    }

    static BlameStep withPrevious(CommitInfo commit, FilePath path, CommitId pathId, CommitInfo previousCommit,
                                  FilePath previousPath, CommitId previousPathId) {
        return new BlameStep(commit, path, pathId, previousCommit, previousPath, previousPathId);
    }
}
