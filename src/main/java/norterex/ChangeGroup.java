package norterex;

/** Where a file change lies: between the working tree and the index, or between the index and HEAD. */
public enum ChangeGroup {
    WORKING_TREE, INDEX
}
