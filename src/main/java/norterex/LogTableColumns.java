/*
 * Returns a new array with the two column titles, Change then Path, on each call.
 */
package norterex;

public final class LogTableColumns {
    private LogTableColumns() {
    }

    public static String[] create() {
        return new String[] {"Change", "Path"};
    }
}
