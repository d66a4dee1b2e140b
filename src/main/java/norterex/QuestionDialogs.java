package norterex;

/** Questions answered with OK or Cancel. */
public final class QuestionDialogs {
    private QuestionDialogs() {
    }

    public static ConfirmDialog create(String id, String title, String message, String detail, boolean warning,
                                       ErrorHandler handler) {
        // The confirm button is always labelled "OK"; all other arguments pass through unchanged.
        return new ConfirmDialog(id, title, message, detail, "OK", warning, handler);
    }
}
