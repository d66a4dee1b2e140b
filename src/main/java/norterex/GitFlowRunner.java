package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git-Flow operations, done with git in the working tree. A window command builds one with the
 * step the user asked for, e.g. {@code (ops, out) -> ops.startFeature(name, null, policy, Invoker.DEFAULT, out)},
 * and calls {@link #execute} off the UI thread. Merges, rebases and deletes stop at the first git failure,
 * leaving the repository as git left it (e.g. with conflicts to resolve).
 */
public final class GitFlowRunner extends GitFlowOperations {
    public interface Step {
        void run(@NotNull GitFlowRunner operations, @NotNull ProgressOutput output);
    }

    @Nullable
    private final Step step;

    public GitFlowRunner(@NotNull GitFlowConfig config, @NotNull GitFlowContext context, @Nullable Step step) {
        super(config, context);
        this.step = step;
    }

    @Override
    public void execute(@NotNull ProgressOutput output) {
        if (step != null) {
            step.run(this, output);
        }
    }

    /** Makes the develop branch from the main branch when it is missing, then writes the config; a missing main branch writes nothing. */
    public void initialize(@NotNull ProgressOutput output) {
        if (context.getRepository().findCommitId(config.getMasterBranch()) == null) {
            throw new RepositoryException("There is no branch '" + config.getMasterBranch().getShortName() + "'.",
                                          "Choose an existing branch as the master branch.");
        }
        if (context.getRepository().findCommitId(config.getDevelopBranch()) == null) {
            context.git(output, "branch", config.getDevelopBranch().getShortName(), config.getMasterBranch().getShortName());
        }
        saveGitFlowConfig();
    }

    @Override
    protected RefSpec startBranch(String shortName, @Nullable RefSpec base, DivergencePolicy policy,
                                  Invoker invoker, ProgressOutput output) {
        return start(config.getFeaturePrefix() + shortName, base != null ? base : config.getDevelopBranch(), true, policy, invoker, output);
    }

    @Override
    protected RefSpec startTrackedBranch(String shortName, @Nullable RefSpec base, boolean keepLocal,
                                         DivergencePolicy policy, Invoker invoker, ProgressOutput output) {
        return start(config.getReleasePrefix() + shortName, base != null ? base : config.getDevelopBranch(), keepLocal, policy, invoker, output);
    }

    @Override
    protected RefSpec startHotfix(String shortName, @Nullable RefSpec base, boolean keepLocal,
                                  DivergencePolicy policy, Invoker invoker, ProgressOutput output) {
        return start(config.getHotfixPrefix() + shortName, base != null ? base : config.getMasterBranch(), keepLocal, policy, invoker, output);
    }

    /** A support branch at the tag (or the main branch), published when asked. */
    @Override
    protected RefSpec startFromTag(String newBranchName, @Nullable RevisionSpec tagSpec, boolean push,
                                   Invoker invoker, ProgressOutput output) {
        final RefSpec branch = RefSpec.branch(config.getSupportPrefix() + newBranchName);
        context.checkout(tagSpec != null ? tagSpec : config.getMasterBranch(), branch.getShortName(), false, false, invoker, output, ExecutionMode.DEFAULT);
        if (push) {
            push(output, branch);
        }
        return branch;
    }

    /** Makes the branch at base and checks it out; a local base is first brought in line with its tracked branch. */
    private RefSpec start(String name, RefSpec base, boolean keepLocal, DivergencePolicy policy, Invoker invoker, ProgressOutput output) {
        final RefSpec branch = RefSpec.branch(name);
        if (base.isLocalBranch()) {
            update(base, !keepLocal, false, policy, output);
        }
        context.checkout(base, name, false, false, invoker, output, ExecutionMode.DEFAULT);
        writeBaseConfig(branch, base.isLocalBranch() ? base : null, true);
        return branch;
    }

    @Override
    protected void finishBranch(RefSpec branch, @Nullable String upTo, IntegrationMethod method, boolean force,
                                boolean useRemote, DivergencePolicy policy, Invoker invoker, ProgressOutput output) {
        final RefSpec base = resolveBase(branch, config.getDevelopBranch(), "feature");
        update(base, useRemote, force, policy, output);
        integrate(base, upTo != null ? upTo : branch.getShortName(), method, false, invoker, output);
        removeBranch(branch, useRemote, invoker, output);
        clearBaseConfig(branch);
    }

    /** Integrates the branch into its base and keeps it; failures go to the handler when there is one. */
    @Override
    protected void completeBranch(RefSpec branch, boolean force, boolean pushBranch, DivergencePolicy policy,
                                  CompleteOptions options, @Nullable TagOptions tagOptions, Invoker invoker,
                                  ProgressOutput output, @Nullable ErrorHandler errorHandler) {
        try {
            final RefSpec base = resolveBase(branch, config.getDevelopBranch(), "feature");
            update(base, false, force, policy, output);
            integrate(base, branch.getShortName(), options.method(), false, invoker, output);
            if (tagOptions != null) {
                tag(tagOptions.name(), tagOptions.message(), output);
            }
            if (pushBranch) {
                push(output, branch);
            }
        }
        catch (RepositoryException e) {
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.handle(e);
        }
    }

    @Override
    protected void finishTrackedBranch(RefSpec branch, boolean force, boolean pushBranch, @Nullable RefSpec base,
                                       boolean pushBase, boolean deleteTrackedBranch, boolean useRemote, @Nullable String message,
                                       DivergencePolicy policy, FinishOptions options, Invoker invoker,
                                       ProgressOutput output) {
        final RefSpec develop = resolveBase(branch, base != null ? base : config.getDevelopBranch(), "release");
        finish(branch, releaseTag(branch, config), config.getMasterBranch(), develop, force, pushBranch, pushBase,
               deleteTrackedBranch, useRemote, message, policy, options, invoker, output);
    }

    /** Goes into the branch it was started from: the main branch (then also into base or develop) or a support branch. */
    @Override
    protected void finishHotfix(RefSpec branch, boolean force, boolean pushBranch, @Nullable RefSpec base,
                                boolean pushBase, boolean deleteLocal, @Nullable String message, DivergencePolicy policy,
                                FinishOptions options, Invoker invoker, ProgressOutput output) {
        final RefSpec main = resolveBase(branch, config.getMasterBranch(), "hotfix");
        final RefSpec back = !main.equals(config.getMasterBranch()) ? main : base != null ? base : config.getDevelopBranch();
        finish(branch, hotfixTag(branch, config), main, back, force, pushBranch,
               pushBase, deleteLocal, false, message, policy, options, invoker, output);
    }

    /** Merges into main, tags it, merges into back; then pushes and deletes as asked. */
    private void finish(RefSpec branch, @Nullable RefSpec tag, RefSpec main, RefSpec back, boolean force, boolean pushBranch,
                        boolean pushBase, boolean delete, boolean useRemote, @Nullable String message, DivergencePolicy policy,
                        FinishOptions options, Invoker invoker, ProgressOutput output) {
        update(main, useRemote, force, policy, output);
        update(back, useRemote, force, policy, output);
        integrate(main, branch.getShortName(), IntegrationMethod.MERGE, options.fastForward(), invoker, output);
        if (tag != null) {
            tag(tag.getShortName(), message != null ? message : tag.getShortName(), output);
        }
        if (!back.equals(main)) {
            integrate(back, branch.getShortName(), IntegrationMethod.MERGE, options.fastForward(), invoker, output);
        }
        if (pushBase) {
            push(output, tag != null ? new RefSpec[]{main, back, tag} : new RefSpec[]{main, back});
        }
        if (pushBranch) {
            push(output, branch);
        }
        if (delete) {
            removeBranch(branch, useRemote, invoker, output);
            clearBaseConfig(branch);
        }
    }

    /** Fetches the local branch's tracked branch when asked, then brings the branch in line with it. */
    private void update(RefSpec local, boolean fetch, boolean force, DivergencePolicy policy, ProgressOutput output) {
        if (fetch) {
            fetchTracked(local, findTrackedRemote(local), output);
        }
        syncWithBase(local, force, policy, output);
    }

    /** Brings tip (a branch or commit) into base and leaves base checked out. */
    private void integrate(RefSpec base, String tip, IntegrationMethod method, boolean fastForward, Invoker invoker, ProgressOutput output) {
        if (method == IntegrationMethod.REBASE) {
            context.git(output, "rebase", base.getShortName(), tip);
            tip = context.git(output, "rev-parse", "HEAD");
        }
        context.checkout(base, null, false, false, invoker, output, ExecutionMode.DEFAULT);
        switch (method) {
            case MERGE -> context.git(output, "merge", fastForward ? "--ff" : "--no-ff", "--no-edit", tip);
            case SQUASH -> {
                context.git(output, "merge", "--squash", tip);
                context.git(output, "commit", "--no-edit");
            }
            case REBASE -> context.git(output, "merge", "--ff-only", tip);
        }
    }

    private void tag(String name, @Nullable String message, ProgressOutput output) {
        if (message != null) {
            context.git(output, "tag", "-a", "-m", message, name);
        }
        else {
            context.git(output, "tag", name);
        }
    }

    private void push(ProgressOutput output, RefSpec... refs) {
        final RemoteId remote = findTrackedRemote(refs);
        if (remote == null) {
            throw new RepositoryException("There is no remote to push to.");
        }
        final List<String> args = new ArrayList<>(List.of("push", remote.getName()));
        for (RefSpec ref : refs) {
            args.add(ref.getName());
        }
        context.git(output, args.toArray(String[]::new));
    }
}
