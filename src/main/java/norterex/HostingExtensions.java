package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.Nullable;

/**
 * A Log window's repository actions, made by ActionFactory: the branch, tag and remote actions of its branches panel
 * and its context menu's extension menus, and the pull requests of the first hosting provider of the settings (none
 * without settings). git runs in the repository; the Log reloads after each action.
 */
public final class HostingExtensions implements LogExtensions {
    private final GitLogView view;
    @Nullable
    private final HostingSettings hosting;
    private final ErrorHandler errors;
    private final Workflow workflow;
    private ActionProvider actions;
    private TargetRegistry registry;

    public HostingExtensions(GitLogView view, @Nullable HostingSettings hosting) {
        this.view = view;
        this.hosting = hosting;
        errors = view.getErrorHandler();
        workflow = () -> Ui.asyncExec(() -> view.refresh(true, List.of(), true, null));
    }

    private File dir() {
        return view.getRepositoryFiles().rootDir();
    }

    /** Made on first use, when the window knows its repository. */
    private ActionProvider actions() {
        if (actions == null) {
            registry = new TargetRegistry(new TargetHost(dir()));
            actions = new ActionFactory(registry, this::pullRequest);
        }
        return actions;
    }

    /** The direct action on target (command null), else the qualified or constant one; deletes ask first. */
    private void add(MenuBuilder menu, String label, RepositoryTarget target, @Nullable String command) {
        final DisplayText text = new DisplayText(label);
        final RepositoryPanel panel = view.graphModel.actionBar.repositoryPanel;
        final MenuAction entry = (command == null ? actions().createDirectActionFor(target, text, panel, workflow, errors)
            : target instanceof QualifiedTarget ? actions().createQualifiedActionFor(target, command, text, panel, workflow, errors)
            : actions().createConstantActionFor(target, command, text, panel, workflow, errors)).toMenuAction(text, workflow, errors);
        menu.addAction(!label.startsWith("Delete") ? entry : new MenuAction(label) {
            @Override
            public void run() {
                if (show(SWT.ICON_QUESTION | SWT.YES | SWT.NO, label, label + "?") == SWT.YES) {
                    entry.run();
                }
            }
        });
    }

    /** The actions for a branch, tag or remote's branch. */
    void addRefActions(MenuBuilder menu, RefSpec ref) {
        final String name = ref.getShortName();
        final String remote = ref.getRemoteName();
        add(menu, "Check Out", new RepositoryTarget(name), null);
        if (remote != null) {
            add(menu, "Fetch '" + remote + "'", new RepositoryTarget(remote), "fetch");
            add(menu, "Delete '" + name + "' on '" + remote + "'", new QualifiedTarget(remote, name), "push --delete");
            return;
        }
        if (ref.isLocalBranch()) {
            add(menu, "Merge into Current Branch", new RepositoryTarget(name), "merge");
        }
        for (Remote pushTo : new RepositoryInfo(dir()).getConfig().getRemotes()) {
            add(menu, "Push to '" + pushTo.getName() + "'", new QualifiedTarget(pushTo.getName(), name), "push");
        }
        add(menu, "Delete '" + name + "'", new RepositoryTarget(name), ref.isTag() ? "tag -d" : "branch -d");
    }

    /** A submenu with its actions for each ref of the kind at the selected commit (one commit selected). */
    void fill(MenuBuilder menu, LogContext selection, Predicate<RefSpec> kind) {
        final List<CommitNode> nodes = selection.getSelectedNodes(false, true, true);
        final LogData data = view.getLogData();
        if (nodes.size() == 1 && data != null) {
            data.getRefs().forEach((ref, commit) -> {
                if (ref instanceof RefSpec spec && kind.test(spec) && commit.equals(nodes.get(0).getCommitId())) {
                    addRefActions(menu.addCascade((spec.isTag() ? "Tag '" : spec.isLocalBranch() ? "Branch '" : "Remote Branch '")
                                                  + spec.getDisplayName() + "'"), spec);
                }
            });
        }
    }

    @Override
    public List<MenuAction> getCommitActions(RepositoryInfo repository, CommitNode commit) {
        return List.of();
    }

    /** Create a pull request for the current branch, and list them, when the settings name a hosting provider. */
    @Override
    public List<MenuAction> getRootActions(RepositoryRoot root, CommitNode commit) {
        final BranchRef branch = root.getCurrentBranch();
        final LogData data = view.getLogData();
        final CommitId tip = branch != null && data != null ? data.getRefs().get(branch) : null;
        final List<MenuAction> entries = new ArrayList<>();
        for (String name : List.of(PullRequestActionNames.getCreatePullRequestName(), PullRequestActionNames.getInitializeName())) {
            if (hosting != null && !hosting.getProviders().isEmpty() && tip != null) {
                final DisplayText text = new DisplayText(name.startsWith("Create") ? name : name + " Pull Requests");
                entries.add(actions().createNamedActionFor(tip, branch, name, text, view.graphModel.actionBar.repositoryPanel,
                                                           registry, workflow, errors).toMenuAction(text, workflow, errors));
            }
        }
        return entries;
    }

    /** The pull-request action at the branch's upstream remote (else origin); its report shows in a message box. */
    private void pullRequest(String name, CommitId commit, RefInfo branch) {
        final TrackingInfo tracking = new RepositoryInfo(dir()).getConfig().getTrackingInfo((RefSpec) branch);
        final RefSpec upstream = tracking != null ? tracking.getUpstream() : null;
        final StringBuilder report = new StringBuilder();
        new GitHubPullRequestAction(new ClientConfig(hosting.getProviders().get(0).getUrl(), dir()), errors).runAction(
            new ClientEnvironmentFactory() { }, new ReviewRequest(name, branch, commit),
            new ReviewSettings(upstream != null && upstream.getRemoteName() != null ? upstream.getRemoteName() : "origin"),
            line -> report.append(line).append('\n'), new CommandMonitor() { });
        Ui.asyncExec(() -> show(SWT.ICON_INFORMATION, name, report.isEmpty() ? "No pull requests." : report.toString()));
    }

    private int show(int style, String title, String text) {
        final MessageBox box = new MessageBox(view.getShell(), style);
        box.setText(title);
        box.setMessage(text);
        return box.open();
    }
}
