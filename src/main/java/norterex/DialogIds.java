package norterex;

/** The title of the commit dialogs. */
public final class DialogIds {
    private DialogIds() {
    }

    public static String get() {
        return "Commit";
    }
}
