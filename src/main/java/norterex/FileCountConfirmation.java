package norterex;

/** Runs an action on many files only once the user confirmed it; up to MAX_FILES files it runs at once. */
final class FileCountConfirmation {
    static final int MAX_FILES = 10;

    static void runIfConfirmed(int count, String title, String verb, String confirmLabel, Runnable action, ErrorHandler owner) {
        if (count <= MAX_FILES) {
            action.run();
            return;
        }
        new ConfirmDialog("sgConfirmFileCount", title, "Do you really want to " + verb + " " + count + " files?",
                          "This may take a while.", confirmLabel, false, owner).show(new ConfirmationCallback() {
            @Override
            protected void confirm() {
                action.run();
            }
        });
    }
}
