/*
 * A menu action labelled "Coloring". Running it hands its fixed colorer to the presenter, which
 * then draws the graph with it.
 */
package norterex;

/** Draws the graph with a colorer. */
public final class ColoringAction extends MenuAction {
    private final GraphPresenter presenter;
    private final Colorer colorer;

    public ColoringAction(GraphPresenter presenter, Colorer colorer) {
        super("Coloring");
        this.presenter = presenter;
        this.colorer = colorer;
    }

    @Override
    public void run() {
        presenter.setColorer(colorer);
    }
}
