package norterex;

public class Filters {
    /** No filter: null keeps every node. */
    public static CommitPredicate none() {
        return null;
    }
}
