/*
 * Colors each node by its lane number and ignores the pane and presenter.
 */
package norterex;

public record LaneColorSource(LogPane pane, GraphPresenter presenter) implements Colorer {
    @Override
    public int colorOf(CommitNode node, int lane) {
        return lane;
    }
}
