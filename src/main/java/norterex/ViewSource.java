package norterex;

/** The changes a view lists: the working tree's or the index's. */
public enum ViewSource {
    WORKING_TREE, INDEX
}
