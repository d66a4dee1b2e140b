/*
 * Error and question dialogs share one path: each call logs the text to the system channel. Then
 * show builds a temporary shell and an application-modal SWT message box on the UI thread and
 * returns the code of the pressed button. confirm only compares that code with SWT.YES.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal message dialogs, callable from any thread: the caller waits until the user closed them.
 * Without a display the message goes to the log and a question counts as declined.
 */
public final class Dialogs {
    private Dialogs() {
    }

    public static void showError(@NotNull String id, @NotNull String title, @NotNull String message,
                                 @Nullable String detail, boolean dontShowAgain, @NotNull UiErrorHandler errorHandler) {
        show(SWT.ICON_ERROR | SWT.OK, title, message, detail, null);
    }

    public static void showStartupError(@NotNull String id, @NotNull String title, @NotNull String message,
                                        @Nullable String detail, boolean dontShowAgain, @NotNull UiErrorHandler errorHandler) {
        show(SWT.ICON_ERROR | SWT.OK, title, message, detail, null);
    }

    /** True when the user chose the yes button (labelled yesButton). */
    public static boolean confirm(@NotNull String id, @NotNull String title, @NotNull String message,
                                  @Nullable String detail, @NotNull String yesButton, boolean dontShowAgain,
                                  @NotNull UiErrorHandler errorHandler) {
        return show(SWT.ICON_QUESTION | SWT.YES | SWT.NO, title, message, detail, yesButton) == SWT.YES;
    }

    private static int show(int style, String title, String message, @Nullable String detail, @Nullable String yes) {
        // Logged before any dialog, so the text is recorded even when no dialog appears.
        LogChannels.get("norterex.system").info(title + ": " + message + (detail != null ? " " + detail : ""));
        // SWT.CANCEL is the result when no dialog opens; since it is not SWT.YES, confirm then
        // returns false.
        return Ui.syncCall(() -> {
            final Shell shell = new Shell(Ui.getDisplay());
            try {
                final MessageBox box = new MessageBox(shell, style | SWT.APPLICATION_MODAL);
                box.setText(title);
                // The detail follows the message after a blank line.
                box.setMessage(detail != null ? message + "\n\n" + detail : message);
                if (yes != null) {
                    // Relabels the yes button with the caller's text and the no button as Cancel,
                    // while their codes stay SWT.YES and SWT.NO.
                    box.setButtonLabels(Map.of(SWT.YES, yes, SWT.NO, "Cancel"));
                }
                // Blocks until the box closes and returns the SWT code of the chosen button.
                return box.open();
            }
            finally {
                // The parent shell is disposed however open ends, so a call leaves no shell
                // behind.
                shell.dispose();
            }
        }, SWT.CANCEL);
    }
}
