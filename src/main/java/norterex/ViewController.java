package norterex;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The actions of a Log window (Refresh, Close), its commit menu, and where its commands run (ViewContext). */
public final class ViewController implements ViewContext {
    private final GitLogView view;
    private final GraphModel graph;
    private final ContextMenuProvider contextMenu;
    private final RefreshAction refresh;
    private final ActionGroup toolbarGroup = new ActionGroup();
    private final Map<Actions, MenuAction> actions = new EnumMap<>(Actions.class);

    public ViewController(Object... parts) {
        view = (GitLogView) parts[0];
        graph = (GraphModel) parts[5];
        contextMenu = (ContextMenuProvider) parts[23];
        refresh = (RefreshAction) parts[28];
    }

    public void initActions() {
        refresh.refresher = () -> view.refresh(true, Set.of(RefreshItem.ALL), true, null);
        actions.put(Actions.TOOLBAR_MENU, refresh);
        actions.put(Actions.CLOSE, new MenuAction("Close") {
            @Override
            public void run() {
                view.getShell().close();
            }
        });
        graph.getGraphView().setContextMenu(contextMenu);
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

    /** Commands come with the commit menu's; until then one is reported as not available. */
    @Override
    public CommandQueue getDispatcher() {
        return (command, description) -> view.getErrorHandler().handle(new UnsupportedOperationException(description.name()
            + " is not available yet."));
    }
}
