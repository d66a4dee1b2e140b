package norterex;

/** The extensions' entries for the remote under the cursor; the hosting extensions add them. */
public final class RemoteExtensionMenu {
    public static void fill(Object... parts) {
    }
}
