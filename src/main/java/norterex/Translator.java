package norterex;

/** Marks user-visible texts; the program ships in English only, so a text is its own translation. */
public final class Translator {
    private Translator() {
    }

    public static String translate(String text) {
        return text;
    }

    /** The SWT icon of question dialogs. */
    public static int getIcon() {
        return org.eclipse.swt.SWT.ICON_QUESTION;
    }
}
