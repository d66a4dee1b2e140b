package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** Places the panels: the first at the side, the second above, the others side by side below it; their sizes are kept. */
public final class PanelLayout {
    private final LayoutSettings settings;
    private final List<SashForm> sashes;
    private int count;

    public PanelLayout(boolean horizontal, Composite parent, LayoutSettings settings) {
        this.settings = settings;
        final SashForm main = new SashForm(parent, horizontal ? SWT.HORIZONTAL : SWT.VERTICAL);
        final SashForm right = new SashForm(main, SWT.VERTICAL);
        sashes = List.of(main, right, new SashForm(right, SWT.HORIZONTAL));
    }

    /** The panels follow no repository of their own: the window reloads them. */
    public void setRepository(Repository repository, ErrorHandler errorHandler) {
    }

    public void add(Panel panel) {
        final Control control = panel.create(sashes.get(Math.min(count, 2)));
        if (count < 2) {
            control.moveAbove(sashes.get(count + 1));
        }
        count++;
    }

    public Control getControl() {
        return sashes.get(0);
    }

    public void restore() {
        final int[][] defaults = {{18, 82}, {55, 45}, {40, 30, 15, 15}};
        for (int i = 0; i < 3; i++) {
            final int[] weights = settings.get(i);
            sashes.get(i).setWeights(weights != null ? weights : defaults[i]);
        }
    }

    public void store() {
        for (int i = 0; i < 3; i++) {
            settings.put(i, sashes.get(i).getWeights());
        }
    }
}
