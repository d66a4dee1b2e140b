package norterex;

/** Texts of the update check. */
public final class UpdateCheckTexts {
    private UpdateCheckTexts() {
    }

    public static String getTitle() {
        return "Check for Updates";
    }
}
