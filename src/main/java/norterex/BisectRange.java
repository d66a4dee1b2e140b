package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bisect git runs in a repository: every commit marked good or bad (BISECT_LOG, which keeps all bad marks where
 * refs/bisect keeps the last), HEAD, and where it started (BISECT_START: a branch, or a commit when HEAD was detached).
 */
public final class BisectRange {
    private final List<CommitId> good = new ArrayList<>();
    private final List<CommitId> bad = new ArrayList<>();
    private RevisionSpec start;
    private CommitId current;

    /** Null when no bisect runs in the repository at dir. */
    @Nullable
    static BisectRange load(@NotNull File dir) {
        try (Git git = Git.open(dir)) {
            final Path admin = git.getRepository().getDirectory().toPath();
            if (!Files.exists(admin.resolve("BISECT_LOG"))) {
                return null;
            }
            final BisectRange range = new BisectRange();
            // Lines such as "# good: [<id>] subject"; "# first bad commit: [...]" is no mark.
            for (String line : Files.readAllLines(admin.resolve("BISECT_LOG"))) {
                final List<CommitId> marks = line.startsWith("# good: [") ? range.good : line.startsWith("# bad: [") ? range.bad : null;
                if (marks != null) {
                    marks.add(ObjectIds.parse(line.substring(line.indexOf('[') + 1, line.indexOf(']'))));
                }
            }
            final String start = Files.readString(admin.resolve("BISECT_START")).trim();
            range.start = ObjectId.isId(start) ? new CommitRevision(ObjectIds.parse(start)) : RefSpec.branch(start);
            final ObjectId head = git.getRepository().resolve(Constants.HEAD);
            range.current = head != null ? ObjectIds.toCommitId(head) : null;
            return range;
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    public List<CommitId> getGoodCommits() {
        return good;
    }

    public List<CommitId> getBadCommits() {
        return bad;
    }

    /** HEAD: the commit git checked out to be tested next. */
    public CommitId getCurrentCommit() {
        return current;
    }

    /** Where the walk for the marks starts (see CommitResolver.resolve). */
    public RevisionSpec getStart() {
        return start;
    }

    /** Whether git searches, having a good and a bad commit: then it has checked out the commit to test. */
    public boolean isRunning() {
        return !good.isEmpty() && !bad.isEmpty();
    }
}
