package norterex;

import java.io.IOException;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.Nullable;

/** Where the lines of a merge's file stand in one parent's file. */
final class LineMapping {
    private final EditList edits;

    private LineMapping(EditList edits) {
        this.edits = edits;
    }

    /**
     * Null when either file is missing or binary. The connected commit lies behind the parent and does not
     * change what the two files have in common.
     */
    @Nullable
    static LineMapping compute(CommitInfo mergeCommit, FilePath mergePath, CommitInfo parentCommit, FilePath parentPath,
                               @Nullable CommitInfo connectedCommit, @Nullable FilePath connectedPath,
                               Repository repository) throws IOException {
        final RawText merge = FileDiffer.load(repository, mergeCommit, mergePath);
        final RawText parent = FileDiffer.load(repository, parentCommit, parentPath);
        return merge == null || parent == null ? null : new LineMapping(FileDiffer.diff(merge, parent));
    }

    /** The parent's index of a merge line; null when the parent lacks the line there. */
    @Nullable
    Integer mapLine(int line) {
        int shift = 0;
        for (Edit edit : edits) {
            if (line < edit.getBeginA()) {
                break;
            }
            if (line < edit.getEndA()) {
                return null;
            }
            shift = edit.getEndB() - edit.getEndA();
        }
        return line + shift;
    }
}
