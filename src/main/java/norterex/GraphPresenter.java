/*
 * Turns the ordered row list into per-row drawing instructions and paints them in the table's
 * first two columns. setRows walks the rows top to bottom, giving each node a lane and recording
 * in layout a flat int array of line segments; paint then draws these and records in labels the x
 * range of each ref chip, which findRefAt uses for hit-testing. Changing the colorer recomputes
 * the layout, and each setRows clears the selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;

/** Lays the graph's rows out in lanes and paints them: lines to the parents, the node, ref labels, message. */
public final class GraphPresenter {
    private static final int LANE = 14;
    private final RowFactory rowFactory;
    private final Colorer defaultColorer;
    private Colorer colorer;
    private List<CommitNode> rows = List.of();
    private List<CommitNode> selection = List.of();
    /**
     * Per row: lane and color of the node, then groups of five ints (from lane, from height, to
     * lane, to height, color), where heights count half rows: 0 top, 1 middle, 2 bottom.
     */
    private final List<int[]> layout = new ArrayList<>();
    private final List<List<Object[]>> labels = new ArrayList<>();
    private Set<String> highlighted = Set.of();
    private int lanes;
    /** The marks of a running bisect, shown before a commit's refs. */
    BisectResult bisect = BisectResult.empty();

    public GraphPresenter(boolean horizontal, WindowManager window, RowFactory rowFactory, Colorer colorer, CachingColorer byAuthor,
                          LogPreferences preferences, CommitFilter filter) {
        this.rowFactory = rowFactory;
        this.defaultColorer = colorer;
        this.colorer = colorer;
    }

    public Colorer getDefaultColorer() {
        return defaultColorer;
    }

    void setColorer(Colorer colorer) {
        this.colorer = colorer;
        setRows(rows);
    }

    /** The presenter has no entries of its own. */
    public void addMenuItems(MenuBuilder sub) {
    }

    public void setHighlightedRefs(Set<?> refs) {
        final Set<String> names = new HashSet<>();
        refs.forEach(ref -> names.add(((DisplayAnchor) ref).getName()));
        highlighted = names;
    }

    void setRows(List<CommitNode> nodes) {
        final Set<Object> shown = new HashSet<>(nodes);
        final List<Object> active = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();
        layout.clear();
        labels.clear();
        lanes = 1;
        for (CommitNode node : nodes) {
            // Positions count from the bottom: with 3 rows the first gets 2 and the last gets 0.
            node.setPosition(nodes.size() - 1 - layout.size());
            // A node a child is already waiting for takes that child's lane; otherwise it takes a
            // free lane.
            int lane = active.indexOf(node);
            lane = lane >= 0 ? lane : free(active, colors);
            final int color = colorer.colorOf(node, lane);
            final List<Integer> lines = new ArrayList<>(List.of(lane, color));
            for (int i = 0; i < active.size(); i++) {
                if (active.get(i) != null) {
                    // Each occupied lane draws from the row top: the lane holding this node bends
                    // to the node's middle, every other lane runs straight through to the bottom.
                    lines.addAll(List.of(i, 0, active.get(i) == node ? lane : i, active.get(i) == node ? 1 : 2, colors.get(i)));
                    // A lane that reached its node is emptied so later nodes can reuse it.
                    active.set(i, active.get(i) == node ? null : active.get(i));
                }
            }
            // A filtered Log links a commit to its nearest shown ancestors by derived edges.
            final List<?> parents = Stream.of(node.getParents(), node.getDerived()).filter(Objects::nonNull)
                .flatMap(List::stream).filter(shown::contains).toList();
            for (int k = 0; k < parents.size(); k++) {
                int target = active.indexOf(parents.get(k));
                if (target < 0) {
                    // The first parent continues in the node's own lane and color; other parents
                    // get a free lane and a colorer-chosen color. Example: merge M in lane 0 with
                    // new parents A and B puts A in lane 0 and B in an appended lane 1, giving
                    // segments (0,1)→(0,2) and (0,1)→(1,2).
                    target = k == 0 && active.get(lane) == null ? lane : free(active, colors);
                    active.set(target, parents.get(k));
                    colors.set(target, k == 0 ? color : colorer.colorOf((CommitNode) parents.get(k), target));
                }
                lines.addAll(List.of(lane, 1, target, 2, colors.get(target)));
            }
            layout.add(lines.stream().mapToInt(Integer::intValue).toArray());
            labels.add(new ArrayList<>());
            // The widest set of lanes seen decides the graph column's width.
            lanes = Math.max(lanes, active.size());
        }
        rows = nodes;
        selection = List.of();
    }

    /**
     * Reuses the lowest empty lane and appends one, with color 0, only when none is empty; [A,
     * null, B] gives 1, [A, B] appends and gives 2. The lane stays empty until the caller fills
     * it.
     */
    private static int free(List<Object> active, List<Integer> colors) {
        if (!active.contains(null)) {
            active.add(null);
            colors.add(0);
        }
        return active.indexOf(null);
    }

    List<CommitNode> getRows() {
        return rows;
    }

    int getGraphWidth() {
        // Example: 3 lanes give 3 * 14 + 8 = 50 pixels.
        return lanes * LANE + 8;
    }

    public List<CommitNode> getSelection() {
        return selection;
    }

    void setSelection(List<CommitNode> selection) {
        this.selection = selection;
    }

    /**
     * Row -1, for a node not among the rows, finds nothing; hits come only from chips recorded at
     * the row's last paint.
     */
    RefSpec findRefAt(Point point, int row) {
        for (Object[] label : row >= 0 ? labels.get(row) : List.<Object[]>of()) {
            if (point.x >= (int) label[0] && point.x < (int) label[1]) {
                return (RefSpec) label[2];
            }
        }
        return null;
    }

    void paint(Event event, ColorScheme scheme, int row) {
        final var gc = event.gc;
        final int[] lines = layout.get(row);
        final int middle = event.y + event.height / 2;
        // Column 0 holds the lines and the node dot; column 1 holds bisect mark, ref chips and the
        // label.
        if (event.index == 0) {
            gc.setAntialias(SWT.ON);
            gc.setLineWidth(2);
            for (int i = 2; i < lines.length; i += 5) {
                gc.setForeground(scheme.get(lines[i + 4]));
                // Heights scale by half the row height, so 0, 1 and 2 land on the top, middle and
                // bottom of the row.
                gc.drawLine(x(event, lines[i]), event.y + lines[i + 1] * event.height / 2, x(event, lines[i + 2]),
                    event.y + lines[i + 3] * event.height / 2);
            }
            gc.setBackground(scheme.get(lines[1]));
            gc.setForeground(scheme.get(lines[1]));
            // A virtual row (working tree or index) gets a hollow circle, a commit a filled one.
            if (rows.get(row).getRefObject() != null) {
                gc.drawOval(x(event, lines[0]) - 4, middle - 4, 8, 8);
            }
            else {
                gc.fillOval(x(event, lines[0]) - 4, middle - 4, 8, 8);
            }
            return;
        }
        final var display = gc.getDevice();
        final int top = middle - gc.getFontMetrics().getHeight() / 2;
        int left = event.x + 2;
        // Cleared first so only the chips of this paint remain for findRefAt.
        labels.get(row).clear();
        final BisectState mark = bisect.getMark(rows.get(row).getCommitId());
        if (mark != null) {
            final int width = gc.textExtent(mark.name()).x + 8;
            gc.setBackground(display.getSystemColor(mark == BisectState.good ? SWT.COLOR_DARK_GREEN : SWT.COLOR_DARK_RED));
            gc.fillRectangle(left, event.y + 1, width, event.height - 2);
            gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
            gc.drawText(mark.name(), left + 4, top, true);
            left += width + 4;
        }
        for (RefEntry entry : rows.get(row).getRefEntries()) {
            final String name = entry.getRef().getDisplayName();
            final int width = gc.textExtent(name).x + 8;
            // A highlighted ref name wins over the current ref's green.
            gc.setBackground(display.getSystemColor(highlighted.contains(entry.ref().getName()) ? SWT.COLOR_YELLOW
                : entry.isCurrent() ? SWT.COLOR_GREEN : SWT.COLOR_WIDGET_LIGHT_SHADOW));
            gc.fillRoundRectangle(left, event.y + 1, width, event.height - 2, 6, 6);
            gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            gc.drawText(name, left + 4, top, true);
            labels.get(row).add(new Object[] {left, left + width, entry.ref()});
            left += width + 4;
        }
        // Selected rows use the selection text color so the label stays readable on the highlight.
        gc.setForeground(display.getSystemColor(selection.contains(rows.get(row)) ? SWT.COLOR_LIST_SELECTION_TEXT
            : SWT.COLOR_LIST_FOREGROUND));
        gc.drawText(rowFactory.label(rows.get(row)), left, top, true);
    }

    private static int x(Event event, int lane) {
        // Lane centers are 14 pixels apart starting 11 pixels in, so lane 2 is at event.x + 39.
        return event.x + 4 + LANE / 2 + lane * LANE;
    }
}
