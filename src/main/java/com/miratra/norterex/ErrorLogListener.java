package com.miratra.norterex;

import java.util.concurrent.atomic.AtomicBoolean;

import norterex.ProductInfo;
import norterex.TaskExecutor;
import norterex.Ui;
import norterex.UiErrorHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Tells the user of an unexpected error (already written to the log) and where its report is;
 * one message at a time, so a burst of errors does not bury the windows.
 */
final class ErrorLogListener implements UiErrorHandler
{
    private final AtomicBoolean showing = new AtomicBoolean();

    ErrorLogListener(NorteRexMain owner, TaskExecutor executor)
    {
    }

    @Override
    public void handle(@NotNull Throwable error)
    {
        if (!showing.compareAndSet(false, true))
        {
            return;
        }
        Ui.asyncExec(() ->
        {
            final Shell shell = new Shell(Ui.getDisplay());
            try
            {
                final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText(ProductInfo.getName());
                box.setMessage("An unexpected error occurred: " + error + "\n\nThe report is in norterex.log in the "
                    + "settings folder; please attach it to a bug report.");
                box.open();
            }
            finally
            {
                shell.dispose();
                showing.set(false);
            }
        });
    }
}
