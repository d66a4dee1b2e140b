package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.Nullable;

/** Adds the revisions of one blame root, newest first, each diffed against the one added before it. */
final class FileDiffer {
    private final LineStructure structure;
    private final Repository repository;
    @Nullable
    private final WorktreeState state;
    private RawText newerText;
    private boolean allBinary = true;

    FileDiffer(LineStructure structure, Repository repository, @Nullable WorktreeState state) {
        this.structure = structure;
        this.repository = repository;
        this.state = state;
    }

    /**
     * Adds the file at path in commit as the oldest revision. Lines of the next newer revision missing here came
     * with that revision, unless it is a merge: those wait for its merge roots. Unchanged lines are shared.
     */
    BlameRevision appendCommit(CommitInfo commit, FilePath path) throws IOException {
        final RawText loaded = load(repository, commit, path);
        allBinary &= loaded == null;
        final RawText text = loaded != null ? loaded : RawText.EMPTY_TEXT;
        final BlameRevision revision = new BlameRevision(commit.getInfo(state), path);
        final List<BlameRevision> revisions = structure.getRevisions();
        int a = 0;
        int b = 0;
        if (!revisions.isEmpty()) {
            final BlameRevision newer = revisions.get(0);
            final boolean merge = newer.getCommit().getParentCommits().length > 1;
            for (Edit edit : diff(text, newerText)) {
                while (a < edit.getBeginA()) {
                    revision.lines.add(newer.lines.get(b++));
                    a++;
                }
                for (; b < edit.getEndB(); b++) {
                    if (!merge) {
                        newer.lines.get(b).setRevision(newer);
                    }
                }
                for (; a < edit.getEndA(); a++) {
                    revision.lines.add(new BlameLine(text.getString(a)));
                }
            }
        }
        for (; a < text.size(); a++) {
            revision.lines.add(revisions.isEmpty() ? new BlameLine(text.getString(a)) : revisions.get(0).lines.get(b++));
        }
        revisions.add(0, revision);
        newerText = text;
        return revision;
    }

    boolean isAllBinary() {
        return allBinary;
    }

    /** A root that reached the file's creation gives the lines still open to its oldest revision. */
    void finishDiff(boolean isBaseNode) {
        if (isBaseNode && !structure.getRevisions().isEmpty()) {
            final BlameRevision oldest = structure.getRevisions().get(0);
            for (BlameLine line : oldest.lines) {
                if (line.getRevision() == null) {
                    line.setRevision(oldest);
                }
            }
        }
    }

    /** The file at path in commit as text; null when it is missing, not a file, or binary. */
    @Nullable
    static RawText load(Repository repository, CommitInfo commit, FilePath path) throws IOException {
        final TreeWalk walk = GitRepository.findPathInTrees(repository, path, commit.getTreeId());
        if (walk == null || (walk.getRawMode(0) & FileMode.TYPE_MASK) != FileMode.TYPE_FILE) {
            return null;
        }
        final byte[] data = GitRepository.readBlobBytes(repository, walk.getObjectId(0));
        return RawText.isBinary(data) ? null : new RawText(data);
    }

    static EditList diff(RawText a, RawText b) {
        return DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM).diff(RawTextComparator.DEFAULT, a, b);
    }
}
