package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The repository the Git-Flow steps work on, and the commands they run in it with the git found on the PATH. */
public class GitFlowContext {
    @NotNull
    private final GitRepository repository;

    public GitFlowContext(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public GitRepository getRepository() {
        return repository;
    }

    /** The repository's config, which holds its remotes and upstreams. */
    @NotNull
    public StoredConfig getSettings() {
        return repository.getConfig();
    }

    /** Fast-forwards the checked-out branch and its working tree to target. */
    public void fastForward(@NotNull RevisionSpec target, @NotNull ProgressOutput output) {
        git(output, "merge", "--ff-only", arg(target));
    }

    /** Moves a branch that is not checked out. */
    public void resetBranch(@NotNull RefSpec branch, @NotNull CommitId to, @Nullable String reason, @NotNull ProgressOutput output) {
        git(output, "update-ref", "-m", reason != null ? reason : "git-flow: reset", branch.getName(), to.getHash());
    }

    /** Checks out rev, or a new branch newBranch made at rev (tracking it with track). */
    public void checkout(@NotNull RevisionSpec rev, @Nullable String newBranch, boolean force, boolean track,
                         @NotNull Invoker invoker, @NotNull ProgressOutput output, @NotNull ExecutionMode mode) {
        final List<String> args = new ArrayList<>(List.of("checkout"));
        if (force) {
            args.add("--force");
        }
        if (newBranch != null) {
            args.addAll(List.of(track ? "--track" : "--no-track", "-b", newBranch));
        }
        args.add(arg(rev));
        git(output, args.toArray(String[]::new));
    }

    public void fetch(@NotNull Remote remote, @NotNull List<FetchSpec> specs, boolean prune, boolean tags,
                      @NotNull ProgressOutput output, @NotNull ExecutionMode mode) {
        final List<String> args = new ArrayList<>(List.of("fetch", prune ? "--prune" : "--no-prune", tags ? "--tags" : "--no-tags", remote.getName()));
        specs.forEach(spec -> args.add(spec.toString()));
        git(output, args.toArray(String[]::new));
    }

    /** Deletes a local branch, and its published copy when given. */
    public void deleteBranch(@NotNull RefSpec branch, @Nullable RefSpec published, @NotNull ProgressOutput output) {
        git(output, "branch", "-D", branch.getShortName());
        if (published != null) {
            git(output, "push", published.getRemoteName(), "--delete", published.getShortName());
        }
    }

    /** Runs git in the working tree and returns its output; a failure carries git's message as the hint. */
    @NotNull
    public String git(@NotNull ProgressOutput output, @NotNull String... args) {
        output.info("git " + String.join(" ", args));
        final List<String> command = new ArrayList<>(List.of("git"));
        command.addAll(List.of(args));
        try {
            final ProcessBuilder builder = new ProcessBuilder(command).directory(repository.getRepository().getWorkTree()).redirectErrorStream(true);
            builder.environment().put("GIT_TERMINAL_PROMPT", "0");   // no credential prompt on a terminal nobody sees
            final GitCommands.Ended ended = GitCommands.run(builder, 0);
            final String text = ended.output().trim();
            if (ended.code() != 0) {
                throw new RepositoryException("git " + args[0] + " failed.", text);
            }
            return text;
        }
        catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    /** Local branches by short name (a full name would detach HEAD). */
    @NotNull
    static String arg(@NotNull RevisionSpec rev) {
        return rev instanceof RefSpec ref ? (ref.isLocalBranch() ? ref.getShortName() : ref.getName()) : ((CommitRevision) rev).getCommitId().getHash();
    }
}
