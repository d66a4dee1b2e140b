package norterex;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/** The actions of a Log window (Refresh, Start/Reset Bisect, Close, the graph's default actions), its commit menu, and where its commands run (ViewContext). */
public final class ViewController implements ViewContext {
    private final GitLogView view;
    private final GraphModel graph;
    private final ContextMenuProvider contextMenu;
    private final RefreshAction refresh;
    private final TaskQueue tasks;
    private final OutputPanel output;
    private final ActionContext selection;
    private final CommandRegistry commands;
    private final ActionGroup toolbarGroup = new ActionGroup();
    private final Map<Actions, MenuAction> actions = new EnumMap<>(Actions.class);

    public ViewController(Object... parts) {
        view = (GitLogView) parts[0];
        graph = (GraphModel) parts[5];
        contextMenu = (ContextMenuProvider) parts[23];
        refresh = (RefreshAction) parts[28];
        tasks = (TaskQueue) parts[8];
        output = (OutputPanel) parts[13];
        selection = (ActionContext) parts[1];
        commands = ((com.miratra.norterex.Services) parts[7]).getCommandRegistry();
    }

    public void initActions() {
        refresh.refresher = () -> view.refresh(true, Set.of(RefreshItem.ALL), true, null);
        actions.put(Actions.TOOLBAR_MENU, refresh);
        actions.put(Actions.START_BISECT, new MenuAction("Start Bisect...") {
            @Override
            public boolean isEnabled() {
                return view.getSelectedRoot() != null && !BisectActions.isBisecting(view.getSelectedRoot());
            }

            @Override
            public void run() {
                BisectActions.askStartBisect(view.getSelectedRoot(), ViewController.this);
            }
        });
        actions.put(Actions.RESET_BISECT, new MenuAction("Reset Bisect") {
            @Override
            public boolean isEnabled() {
                return BisectActions.isBisecting(view.getSelectedRoot());
            }

            @Override
            public void run() {
                BisectActions.resetBisect(view.getSelectedRoot(), ViewController.this);
            }
        });
        actions.put(Actions.CLOSE, new MenuAction("Close") {
            @Override
            public void run() {
                view.getShell().close();
            }
        });
        graph.getGraphView().setContextMenu(contextMenu);
        // The graph's default action (double-click, Enter) is the first entry of the row's menu.
        actions.put(Actions.PRIMARY_ACTION, firstEntry());
        actions.put(Actions.FILE_PRIMARY_ACTION, actions.get(Actions.PRIMARY_ACTION));
    }

    /** Show Changes on the working-tree or index row, else Show Commit (in a file Log too). */
    private MenuAction firstEntry() {
        final Supplier<MenuAction> entry = () -> commands.getAction(selection.isWorkingTreeSelected()
            ? Commands.SHOW_CHANGES : Commands.SHOW_COMMIT);
        return new MenuAction(Commands.SHOW_COMMIT.getLabel()) {
            @Override
            public boolean isEnabled() {
                return entry.get() != null && entry.get().isEnabled();
            }

            @Override
            public void run() {
                entry.get().run();
            }
        };
    }

    /** The actions are always enabled: nothing to recompute yet. */
    public void update() {
    }

    public Map<Actions, MenuAction> getActions() {
        return actions;
    }

    /** The panels act on their own: nothing to register them for yet. */
    public void register(Object panel) {
    }

    public GraphListener createGraphListener(Object... unused) {
        return selection -> update();
    }

    public ActionGroup getToolbarGroup() {
        return toolbarGroup;
    }

    /** The branch commands come with the commit menu's commands. */
    public List<MenuAction> createBranchActions(ActionContext context, GitLogView window) {
        return List.of();
    }

    public List<MenuAction> createGroupActions(ActionGroup group) {
        return List.of();
    }

    public ViewController getToolbarBuilder() {
        return this;
    }

    public void fill(ToolBarContainer toolbar, Map<Actions, MenuAction> map) {
        toolbar.fill(map);
    }

    public void dispose() {
        actions.clear();
    }

    @Override
    public AbstractWindow getWindow() {
        return view;
    }

    /**
     * Runs a command on the window's task queue and shows git's output; while a bisect runs, the commit git checked out
     * to test is selected. The Log reloads after each command, also after a failure (reported by the queue).
     */
    @Override
    public CommandQueue getDispatcher() {
        return (command, description) -> tasks.add(() -> {
            try {
                output.append(command.run());
                final BisectRange bisect = BisectRange.load(command.repository().getDirectory());
                if (bisect != null && bisect.getCurrentCommit() != null) {
                    view.showSelection(new CommitSelection(bisect.getCurrentCommit(), null, SelectionMode.SET));
                }
            }
            finally {
                view.refresh(true, Set.of(RefreshItem.ALL), true, null);
            }
        });
    }
}
