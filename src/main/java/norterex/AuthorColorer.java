/*
 * Colors a commit node by its author's name; the lane is ignored.
 */
package norterex;

public record AuthorColorer(ColorSequence sequence) implements Colorer {
    @Override
    public int colorOf(CommitNode node, int lane) {
        return sequence.indexOf(String.valueOf(node.getAuthorName()));
    }
}
