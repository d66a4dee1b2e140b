/*
 * Produces the label text for a commit node.
 */
package norterex;

public interface RowFactory {
    String label(CommitNode node);
}
