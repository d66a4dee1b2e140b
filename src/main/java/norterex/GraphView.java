/*
 * Builds and drives an SWT virtual table of the graph's rows with four columns: the first two are
 * painted by the presenter, the last two hold author and date. Clicks and right-clicks go to the
 * controller's select, and the controller calls back selectionChanged and refresh, which copy the
 * table's selection into the presenter and notify both listener lists. uiProperties must be set
 * before createControl reads it, and createControl must run before any method that uses the table.
 */
package norterex;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/** The commit graph's table: a row chosen by click or key goes to the controller; right-click opens the commit menu. */
public final class GraphView implements LogPane {
    /**
     * Copy-on-write lists let a listener register during a notification without a
     * ConcurrentModificationException.
     */
    private final List<GraphListener> listeners = new CopyOnWriteArrayList<>();
    private final List<SelectionChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private GraphPresenter presenter;
    private GraphController controller;
    private ColorScheme colors;
    private ContextMenuProvider menu;
    private MenuAction defaultAction;
    private Table table;
    /**
     * Header text of the message column whenever no busy text is shown.
     */
    private String root = "";
    private String message;
    /** The commits a GraphWalker loaded, for its visitors. */
    NodeIndex nodes;
    /** The program's UI properties, which the graph's background is read from. */
    UiProperties uiProperties;

    void attach(HistoryGraphPanel panel) {
        presenter = panel.getGraphPresenter();
        controller = panel.getGraphController();
        colors = panel.colorScheme;
    }

    public void addListener(GraphListener listener) {
        listeners.add(listener);
    }

    public void addListener(SelectionChangeListener listener) {
        changeListeners.add(listener);
    }

    public List<CommitNode> getSelection() {
        return presenter.getSelection();
    }

    /** A loaded commit's node (GraphWalker), else null. */
    public GraphNode getNode(Object key) {
        return nodes.get(key);
    }

    /** A commit's node, read from the repository if not loaded yet; null when there is no such commit. */
    public GraphNode findNode(Object key) {
        return nodes.find(key);
    }

    public void initialize() {
        table.setFocus();
    }

    public void showRoot(String name) {
        root = name;
        setBusy(null);
    }

    void setBusy(String text) {
        // The header change is deferred through Ui.asyncExec and skipped if the table is disposed
        // by then; null text restores the root name.
        Ui.asyncExec(() -> {
            if (!table.isDisposed()) {
                table.getColumn(1).setText(text != null ? text : root);
            }
        });
    }

    /** The only row while there are no commits, e.g. why. */
    void setMessage(String message) {
        this.message = message;
    }

    public void setDefaultAction(MenuAction action) {
        defaultAction = action;
    }

    void setContextMenu(ContextMenuProvider menu) {
        this.menu = menu;
    }

    RefSpec findRefAt(Point point, CommitNode node) {
        return presenter.findRefAt(point, presenter.getRows().indexOf(node));
    }

    Control createControl(Composite parent) {
        table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.BORDER);
        table.setHeaderVisible(true);
        // The theme's background, else the UI property's default: ColorValue.DEFAULT keeps the table's own color.
        final String background = String.valueOf(uiProperties.get("log.graph.background", table.getDisplay()));
        // Only a six-digit "#rrggbb" value applies: "#336699" gives rgb 0x336699, so red 0x33,
        // green 0x66 and blue 0x99; any other value leaves the table's own color.
        if (background.matches("#\\p{XDigit}{6}")) {
            final int rgb = Integer.parseInt(background.substring(1), 16);
            table.setBackground(new Color(rgb >> 16, rgb >> 8 & 0xff, rgb & 0xff));
        }
        // The first two columns stay untitled because the presenter paints them.
        for (String title : new String[] {"", "", "Author", "Date"}) {
            new TableColumn(table, SWT.NONE).setText(title);
        }
        table.getColumn(1).setWidth(480);
        table.getColumn(2).setWidth(150);
        table.getColumn(3).setWidth(170);
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // The virtual table asks for each item when it is first shown; a row past the rows is the
        // single message row, and virtual rows get no author or date.
        table.addListener(SWT.SetData, event -> {
            final TableItem item = (TableItem) event.item;
            final int row = table.indexOf(item);
            final CommitNode node = row < presenter.getRows().size() ? presenter.getRows().get(row) : null;
            if (node == null) {
                item.setText(1, message);
            }
            else if (node.getRefObject() == null) {
                item.setText(new String[] {"", "", node.getAuthorName(), format.format(node.getAuthorDate())});
            }
        });
        // Clears the FOREGROUND bit for columns 0 and 1 so SWT does not draw text where PaintItem
        // paints; with no rows ~0 keeps the bit so the message text draws normally.
        table.addListener(SWT.EraseItem, event -> event.detail &= event.index < 2 && !presenter.getRows().isEmpty() ? ~SWT.FOREGROUND : ~0);
        table.addListener(SWT.PaintItem, event -> {
            final int row = table.indexOf((TableItem) event.item);
            if (event.index < 2 && row < presenter.getRows().size()) {
                presenter.paint(event, colors, row);
            }
        });
        table.addListener(SWT.Selection, event -> controller.select(table.indexOf((TableItem) event.item)));
        // Double-click or Enter runs the default action, and only while it is enabled.
        table.addListener(SWT.DefaultSelection, event -> {
            if (defaultAction != null && defaultAction.isEnabled()) {
                defaultAction.run();
            }
        });
        table.addListener(SWT.MenuDetect, this::showMenu);
        return table;
    }

    private void showMenu(Event event) {
        // Converts the event's display coordinates to the table's own.
        final Point cursor = table.toControl(event.x, event.y);
        final TableItem item = table.getItem(cursor);
        final int row = item != null ? table.indexOf(item) : -1;
        // Right-clicking an unselected row first makes it the only selection so the menu acts on
        // it; right-clicking inside a multiple selection keeps that selection.
        if (row >= 0 && row < presenter.getRows().size() && !getSelection().contains(presenter.getRows().get(row))) {
            table.setSelection(row);
            controller.select(row);
        }
        if (menu != null) {
            final Menu popup = new Menu(table);
            menu.populateMenu(popup, cursor);
            // Disposal waits for the display's next async slot instead of happening inside the
            // Hide event.
            popup.addListener(SWT.Hide, hide -> table.getDisplay().asyncExec(() -> {
                menu.disposeMenu(popup);
                popup.dispose();
            }));
            popup.setVisible(true);
        }
    }

    void refresh() {
        // One placeholder row when there are no rows but there is a message; otherwise exactly the
        // row count, 0 when empty without a message.
        table.setItemCount(presenter.getRows().isEmpty() && message != null ? 1 : presenter.getRows().size());
        // Makes the virtual table request every item again through SetData.
        table.clearAll();
        table.getColumn(0).setWidth(presenter.getGraphWidth());
    }

    /** Selects the row unless the table has (-1: none), and tells the listeners the selection. */
    void selectionChanged(int row) {
        if (row < 0) {
            table.deselectAll();
        }
        else if (!table.isSelected(row)) {
            table.setSelection(row);
        }
        table.showSelection();
        final List<CommitNode> rows = presenter.getRows();
        // Rebuilt from the table's indices in ascending order, dropping the message row's index;
        // indices {4, 1} give rows 1 then 4.
        presenter.setSelection(Arrays.stream(table.getSelectionIndices()).sorted().filter(i -> i < rows.size()).mapToObj(rows::get)
            .toList());
        table.redraw();
        // GraphListeners receive the new selection, while SelectionChangeListeners only get the
        // signal.
        listeners.forEach(listener -> listener.selectionChanged(getSelection()));
        changeListeners.forEach(SelectionChangeListener::selectionChanged);
    }
}
