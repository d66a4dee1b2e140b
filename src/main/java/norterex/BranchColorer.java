package norterex;

/** Colors by lane, where one line of development is drawn. */
public record BranchColorer(ColorSequence sequence) implements Colorer {
    @Override
    public int colorOf(CommitNode node, int lane) {
        return sequence.indexOf(lane);
    }
}
