package norterex;

/** Sets the commits that refs point at apart. */
public record RefColorSource(LogPane pane, GraphPresenter presenter) implements Colorer {
    @Override
    public int colorOf(CommitNode node, int lane) {
        return node.getRefEntries().isEmpty() ? 0 : 1;
    }
}
