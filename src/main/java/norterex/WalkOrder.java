package norterex;

/** The order a GraphWalker loads commits in: the one order there is, as given. */
public enum WalkOrder {
    DEFAULT
}
