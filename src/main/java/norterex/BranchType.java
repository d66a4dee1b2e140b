package norterex;

/** The name the log uses for RootType. */
public final class BranchType {
    public static final RootType NONE = RootType.NONE;

    private BranchType() {
    }
}
