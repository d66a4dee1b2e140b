package norterex;

public enum CheckoutType {
    /** HEAD points to a branch, which may be unborn. */
    BRANCH_CHECKOUT,
    /** HEAD holds a commit id. */
    DETACHED_CHECKOUT
}
