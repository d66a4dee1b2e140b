package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Without its command server an instance cannot be reached by later launches, and start-up stops
 * there: the user is told, then the process ends (otherwise the splash would stay forever).
 */
public final class CommandServerFailure {
    public static void report() {
        Ui.syncExec(() -> {
            final Shell shell = new Shell(Ui.getDisplay());
            final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText(ProductInfo.getName());
            box.setMessage(ProductInfo.getName() + " could not open its command server (a local socket on 127.0.0.1) "
                           + "and cannot run without it. The log has the details.");
            box.open();
            shell.dispose();
        });
        Ui.shutdown();
        System.exit(-1);
    }
}
