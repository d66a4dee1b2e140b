/*
 * Logs each update message, then shows it in an SWT message box on the UI thread. It either blocks
 * until the box closes or only posts it, and it may end the event loop afterwards. The public
 * variants differ in icon and title source. The resume, information and error variants pass true
 * for doNotShutdown, so they keep the application running.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Messages of the update installation: logged under their id, then shown (without a UI, not).
 * wait: block until closed; doNotShutdown false: the application ends afterwards.
 */
public final class UpdateMessages {
    private UpdateMessages() {
    }

    public static void showResumeInfo(String id, ProgressContext context, String message, String details, boolean wait,
                                      ErrorHandler errorHandler) {
        // The title comes from the progress context rather than from a title argument.
        show(id, context.title(), SWT.ICON_INFORMATION, message, details, wait, true);
    }

    public static void showResumeFailure(String id, ProgressContext context, String message, String details,
                                         boolean wait, ErrorHandler errorHandler) {
        show(id, context.title(), SWT.ICON_ERROR, message, details, wait, true);
    }

    public static void showManualInfo(String id, String title, String message, String details, boolean wait,
                                      boolean doNotShutdown) {
        show(id, title, SWT.ICON_INFORMATION, message, details, wait, doNotShutdown);
    }

    public static void showManualFailure(String id, String title, String message, String details, boolean wait,
                                         boolean doNotShutdown) {
        show(id, title, SWT.ICON_ERROR, message, details, wait, doNotShutdown);
    }

    public static void showNotPossible(String id, String title, String message, String details, boolean wait,
                                       boolean doNotShutdown) {
        show(id, title, SWT.ICON_WARNING, message, details, wait, doNotShutdown);
    }

    public static void showInformation(String id, String title, String message, String details, boolean wait,
                                       ErrorHandler errorHandler) {
        show(id, title, SWT.ICON_INFORMATION, message, details, wait, true);
    }

    public static void showError(String id, String title, String message, String details, boolean wait,
                                 ErrorHandler errorHandler) {
        show(id, title, SWT.ICON_ERROR, message, details, wait, true);
    }

    private static void show(String id, String title, int icon, String message, String details, boolean wait,
                             boolean doNotShutdown) {
        // Logging comes first, so the message is recorded even without a live display, since
        // Ui.syncExec and Ui.asyncExec then drop the runnable.
        UpdaterLog.getLogger().info(id + ": " + message + " " + details);
        final Runnable show = () -> {
            // A temporary parent shell gives the box a window to belong to. It is disposed once
            // open returns, that is, after the user closes the box.
            final Shell shell = new Shell(Ui.getDisplay());
            final MessageBox box = new MessageBox(shell, icon | SWT.OK);
            box.setText(title);
            // The message and the details are separated by a blank line.
            box.setMessage(message + "\n\n" + details);
            box.open();
            shell.dispose();
        };
        if (wait) {
            // Blocks the caller until the box is closed, or runs it inline when the caller is
            // already on the UI thread.
            Ui.syncExec(show);
        } else {
            Ui.asyncExec(show);
        }
        // With wait true, the shutdown is requested only after the user has closed the box.
        if (!doNotShutdown) {
            Ui.shutdown();
        }
    }
}
