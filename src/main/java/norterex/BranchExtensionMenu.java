package norterex;

/** The extensions' entries for the branch under the cursor; the hosting extensions add them. */
public class BranchExtensionMenu {
    public static void fill(Object... parts) {
    }
}
