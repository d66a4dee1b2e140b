/*
 * The viewer opens the repository with JGit and renders every pair of sides into one unified-diff
 * string. For each side, read loads the bytes from the working tree, the index, or a commit's
 * tree. The repository is closed once the text is finished, and only then is the window built,
 * through Ui.syncExec, from that plain string. Each pair gets its own header, its hunks and a
 * one-line trailer, so one window can show many files.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/** Opens a window with the unified diff of each pair of a request, added lines green and removed ones red. */
public class ChangeViewer {
    public void show(DiffRequest request) {
        final String text;
        // try-with-resources closes the Git handle and its repository before the window opens,
        // because format returns a complete string and needs no open repository afterwards.
        try (Git git = Git.open(request.listener().getDirectory())) {
            text = format(git.getRepository(), request);
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
        // The request must hold at least one pair, since get(0) is called unconditionally. For one
        // file the title uses the second side's path, or the first side's when the second is null
        // (a removed file); otherwise it reads like "3 files".
        final Pair<DiffSide, DiffSide> first = request.sides().get(0);
        final String title = request.singleFile() ? String.valueOf((first.getSecond() != null ? first.getSecond() : first.getFirst()).path)
            : request.sides().size() + " files";
        Ui.syncExec(() -> open(request.context().getShell(), "Changes - " + title, text));
    }

    /**
     * Context lines come from the request's config. The formatter and the direct header writes
     * share the same stream out, so their output interleaves in call order.
     */
    static String format(Repository repository, DiffRequest request) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DiffFormatter formatter = new DiffFormatter(out)) {
            formatter.setContext(request.config().contextLines());
            for (Pair<DiffSide, DiffSide> pair : request.sides()) {
                final RawText a = read(repository, pair.getFirst());
                final RawText b = read(repository, pair.getSecond());
                // The ---/+++ header is written by hand for every pair, binary and identical ones
                // included, so each file appears in the output even without hunks.
                out.write(("--- " + label(pair.getFirst()) + "\n+++ " + label(pair.getSecond()) + "\n").getBytes());
                // If either side looks binary no diff is computed and edits stays null. Otherwise
                // the histogram algorithm compares lines with the request's comparator.
                final EditList edits = RawText.isBinary(a.getRawContent()) || RawText.isBinary(b.getRawContent()) ? null
                    : DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM).diff(request.options().comparator(), a, b);
                if (edits != null && !edits.isEmpty()) {
                    formatter.format(edits, a, b);
                    // The flush pushes whatever the formatter still holds into out before the next
                    // direct write, so the trailer cannot land ahead of the hunks.
                    formatter.flush();
                }
                // The trailer tells the cases apart: null edits print the binary note, an empty
                // edit list prints "No differences.", and real hunks get a blank separator line.
                out.write((edits == null ? "Binary files differ.\n\n" : edits.isEmpty() ? "No differences.\n\n" : "\n").getBytes());
            }
        }
        // getBytes and toString both use the platform default charset, so the header bytes
        // round-trip consistently with the formatter's output.
        return out.toString();
    }

    /**
     * A null side, such as the old side of an added file, is labelled "(none)". Otherwise the
     * label is the path followed by "file" when side.file is set, or by the source's name.
     */
    private static String label(DiffSide side) {
        return side == null ? "(none)" : side.path + " (" + (side.file ? "file" : side.source.name()) + ")";
    }

    /** A side's content; empty where the file is not. */
    private static RawText read(Repository repository, DiffSide side) throws IOException {
        // blob stays null when the path is absent from the index or the tree, and the method then
        // returns empty content.
        ObjectId blob = null;
        if (side == null) {
            return RawText.EMPTY_TEXT;
        }
        else if (side.source == DiffSource.WORKING_TREE) {
            // The working-tree side is read straight from disk. A missing path or a directory
            // yields empty bytes instead of an error.
            final File file = new File(repository.getWorkTree(), side.path.toOsPath());
            return new RawText(file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        }
        else if (side.source == DiffSource.INDEX) {
            final DirCacheEntry entry = repository.readDirCache().getEntry(side.path.toGitPath());
            blob = entry != null ? entry.getObjectId() : null;
        }
        else {
            // Any other source resolves to its commit's tree, or to HEAD's tree when it names no
            // commit; "^{tree}" peels the commit to its tree. In a repository with no commits
            // resolve gives null, so no walk is made.
            final ObjectId tree = repository.resolve((side.source.commit() != null ? side.source.commit().getHash() : "HEAD") + "^{tree}");
            // TreeWalk.forPath gives null when the path is not in the tree. try-with-resources
            // accepts a null resource and simply skips closing it.
            try (TreeWalk walk = tree != null ? TreeWalk.forPath(repository, side.path.toGitPath(), tree) : null) {
                blob = walk != null ? walk.getObjectId(0) : null;
            }
        }
        return new RawText(blob != null ? repository.open(blob).getBytes() : new byte[0]);
    }

    /**
     * The monospace font is disposed through the shell's Dispose listener, so closing the window
     * releases it.
     */
    private static void open(Shell parent, String title, String text) {
        final Shell shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setText(title);
        shell.setLayout(new FillLayout());
        final StyledText view = new StyledText(shell, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
        final Font font = new Font(shell.getDisplay(), "Monospace", 10, SWT.NORMAL);
        shell.addListener(SWT.Dispose, event -> font.dispose());
        view.setFont(font);
        view.setText(text);
        for (int i = 0; i < view.getLineCount(); i++) {
            final String line = view.getLine(i);
            // Header lines are tested first, so "--- path" is styled bold black rather than red.
            // Then "+" maps to green, "-" to red, "@@" to cyan, and 0 means no style.
            final int color = line.matches("(\\+\\+\\+|---) .*") ? SWT.COLOR_BLACK : line.startsWith("+") ? SWT.COLOR_DARK_GREEN
                : line.startsWith("-") ? SWT.COLOR_DARK_RED : line.startsWith("@@") ? SWT.COLOR_DARK_CYAN : 0;
            if (color != 0) {
                view.setStyleRange(new StyleRange(view.getOffsetAtLine(i), line.length(), shell.getDisplay().getSystemColor(color), null,
                    color == SWT.COLOR_BLACK ? SWT.BOLD : SWT.NORMAL));
            }
        }
        // The window opens at a fixed 900 by 640 pixels and is not packed to fit its text.
        shell.setSize(900, 640);
        shell.open();
    }
}
