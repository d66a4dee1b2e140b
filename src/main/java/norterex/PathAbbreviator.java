/*
 * A single shared instance shortens paths under the user's home folder.
 */
package norterex;

/** Shortens paths in the home folder to "~/...". */
public final class PathAbbreviator {
    private static final PathAbbreviator INSTANCE = new PathAbbreviator();

    public static PathAbbreviator getInstance() {
        return INSTANCE;
    }

    public String abbreviate(String path) {
        final String home = System.getProperty("user.home");
        // The path must start with home plus a slash. With home /h, /h/x gives ~/x, while /h and
        // /hx stay as they are.
        return path.startsWith(home + "/") ? "~" + path.substring(home.length()) : path;
    }
}
