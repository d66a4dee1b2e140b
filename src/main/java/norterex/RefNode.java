package norterex;

/** A graph row that is not a commit (the working tree or the index): a VirtualCommit. */
public interface RefNode {
    RefNodeType getType();
}
