package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.CommitConfig;
import org.eclipse.jgit.lib.CommitConfig.CleanupMode;
import org.eclipse.jgit.revwalk.RevCommit;

/** Makes commits with JGit, which runs the pre-commit, commit-msg and post-commit hooks as git does. */
@Getter
@AllArgsConstructor
public class CommitService {
    private static final Logger LOG = LogFactory.getLogger("norterex.commit");
    private final CheckConfiguration configuration;
    private final PerformanceMonitor monitor;

    /**
     * Stages the paths of stage (what is gone is removed), then commits. Unless wholeIndex, when other
     * changes are staged too, only paths are committed (git commit --only). wholeIndex commits of a
     * merge, cherry-pick or revert drop '#' lines, as git does with a prepared message.
     */
    public RevCommit commit(File dir, String message, Collection<FilePath> paths,
                            Collection<FilePath> stage, boolean amend, boolean wholeIndex)
            throws IOException, GitAPIException {
        try (Git git = Git.open(dir)) {
            final AddCommand add = git.add();
            final RmCommand remove = git.rm().setCached(true);
            int added = 0;
            for (FilePath path : stage) {
                if (new File(dir, path.getPath()).exists()) {
                    add.addFilepattern(path.getPath());
                    added++;
                } else {
                    remove.addFilepattern(path.getPath());
                }
            }
            if (added > 0) {
                add.call();
            }
            if (added < stage.size()) {
                remove.call();
            }
            // Cleaned as git cleans, ending in a newline that hooks can append to.
            final CommitCommand commit = git.commit().setAmend(amend).setMessage(
                    CommitConfig.cleanText(message, wholeIndex ? CleanupMode.STRIP : CleanupMode.WHITESPACE, '#') + "\n");
            if (!wholeIndex) {
                final Status status = git.status().call();
                final Set<String> staged = new HashSet<>(status.getAdded());
                staged.addAll(status.getChanged());
                staged.addAll(status.getRemoved());
                final Set<String> chosen = paths.stream().map(FilePath::getPath).collect(Collectors.toSet());
                if (!chosen.containsAll(staged)) {
                    chosen.forEach(commit::setOnly);
                }
            }
            final RevCommit result = commit.call();
            LOG.info("Committed " + result.name() + " in " + dir);
            return result;
        }
    }
}
