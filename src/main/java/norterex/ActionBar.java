/*
 * Builds a filtered list of the first model's refs in the panel it creates, and keeps it in step
 * with the graph selection. refreshBranches() rebuilds the rows from the LogData refs whose
 * display name contains the filter, then calls refresh(), which selects a row whose commit is
 * selected in the graph. Choosing a row focuses the graph on that ref's commit. Both refreshes do
 * nothing until the panel is built. Typing in the filter field goes to the FilterListener; only
 * applyFilter changes the filter.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * The branches panel: the Log's branches, remote branches and tags containing the filter text. Choosing
 * one selects its commit in the graph; the refs of the graph's selection are selected here.
 */
public final class ActionBar {
    private final PanelGroup group;
    private final BranchesModelOptions options;
    private final GraphFocusProvider focus;
    /**
     * Parallel to the list's rows: refs.get(i) is the ref shown at row i.
     */
    private final List<RefSpec> refs = new ArrayList<>();
    private FilterListener filterListener;
    /**
     * An empty filter matches every name, since contains("") is always true.
     */
    private String filter = "";
    private org.eclipse.swt.widgets.List list;
    /** The panel as created, for the actions made for it. */
    RepositoryPanel repositoryPanel;

    private ActionBar(PanelGroup group, BranchesModelOptions options, GraphFocusProvider focus) {
        this.group = group;
        this.options = options;
        this.focus = focus;
        // Registered once per instance, so every change the group announces rebuilds the list.
        group.listeners.add(this::refreshBranches);
    }

    /**
     * The model, layout and root arguments are accepted but not kept.
     */
    public static ActionBar create(Object model, PanelGroup group, BranchesModelOptions options, BranchesLayout layout,
                                   GraphFocusProvider focus, RootActionProvider root) {
        return new ActionBar(group, options, focus);
    }

    public Panel createPanel(String id, Resources resources) {
        return repositoryPanel = parent -> {
            final Composite panel = new Composite(parent, SWT.NONE);
            panel.setLayout(new GridLayout());
            final Text text = new Text(panel, SWT.SEARCH);
            text.setMessage("Filter");
            text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            text.addListener(SWT.Modify, event -> filterListener.filterChanged(text.getText()));
            list = new org.eclipse.swt.widgets.List(panel, SWT.BORDER | SWT.V_SCROLL);
            list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            list.addListener(SWT.Selection, event -> {
                // The row index maps to a ref through refs, and the LogData map gives that ref's
                // commit.
                final RefSpec ref = refs.get(list.getSelectionIndex());
                focus.focus(group.models.get(0).getLogData().getRefs().get(ref), ref);
            });
            // The branch, tag and remote actions of the selected ref.
            final HostingExtensions actions = new HostingExtensions(focus.getView(), null);
            list.setMenu(new Menu(list));
            // No context menu without a selected row, since the menu is built for the selected
            // ref.
            list.addListener(SWT.MenuDetect, event -> event.doit = list.getSelectionIndex() >= 0);
            list.getMenu().addListener(SWT.Show, event -> {
                // Items are rebuilt each time the menu shows, so they match the ref selected at
                // that moment.
                for (MenuItem item : list.getMenu().getItems()) {
                    item.dispose();
                }
                actions.addRefActions(new MenuBuilder(list.getMenu(), null), refs.get(list.getSelectionIndex()));
            });
            return panel;
        };
    }

    public void refreshBranches() {
        final LogData data = group.models.get(0).getLogData();
        // Does nothing before the panel is built, after it is disposed, or while the first model
        // has no LogData.
        if (list != null && !list.isDisposed() && data != null) {
            refs.clear();
            list.removeAll();
            // With showRefRoots() off, the list is left empty; each ref key is cast to RefSpec to
            // read its name.
            for (GitRef ref : options.showRefRoots() ? data.getRefs().keySet() : List.<GitRef>of()) {
                // Case-sensitive substring match; e.g. the filter "rel" keeps "release/1.0" but
                // not "Release".
                if (((RefSpec) ref).getDisplayName().contains(filter)) {
                    refs.add((RefSpec) ref);
                    // Tags get a "tag " prefix; other refs show their name alone.
                    list.add((((RefSpec) ref).isTag() ? "tag " : "") + ((RefSpec) ref).getDisplayName());
                }
            }
            // Reapplies the graph selection, since removeAll() cleared the list's.
            refresh();
        }
    }

    public void refresh() {
        final LogData data = group.models.get(0).getLogData();
        if (list != null && !list.isDisposed() && data != null) {
            final List<CommitId> selected = focus.getSelection().stream().map(CommitNode::getCommitId).toList();
            // A chosen ref at a selected commit stays chosen (its actions are offered), not another ref there.
            if (list.getSelectionIndex() >= 0 && selected.contains(data.getRefs().get(refs.get(list.getSelectionIndex())))) {
                return;
            }
            // Otherwise the first row at a selected commit is chosen; the getSelectionIndex() < 0
            // test stops after one select, e.g. with rows 2 and 5 at selected commits only row 2
            // ends selected.
            list.deselectAll();
            for (int i = 0; i < refs.size(); i++) {
                if (list.getSelectionIndex() < 0 && selected.contains(data.getRefs().get(refs.get(i)))) {
                    list.select(i);
                }
            }
        }
    }

    /** The branch actions come with the commit menu's commands; none are offered yet. */
    public void addActions(List<MenuAction> actions, ActionGroup group) {
    }

    /**
     * Accepts and ignores any arguments; nothing is registered.
     */
    public void addAction(Object... unused) {
    }

    public void addSecondaryAction(Object... unused) {
    }

    public void addMenu(List<MenuAction> actions) {
    }

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    /**
     * Sets the filter and rebuilds the list at once.
     */
    public void applyFilter(String text) {
        filter = text;
        refreshBranches();
    }
}
