package com.miratra.norterex;

import java.io.File;

import norterex.ProductInfo;
import norterex.Ui;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * After settings were imported from an earlier version, shows what the program will work with
 * (the git executable) before the first window opens.
 */
final class StartupWizard
{
    private StartupWizard()
    {
    }

    /** False if the user chose to quit. Shown once: the decision is saved. */
    static boolean run(@NotNull AppSettings settings)
    {
        if (!Boolean.TRUE.equals(settings.getShowSetupDialog()))
        {
            return true;
        }
        final File git = settings.getGitSettings().getGitLocation();
        final boolean start = Ui.syncCall(() ->
        {
            final Shell shell = new Shell(Ui.getDisplay());
            try
            {
                final MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK | SWT.CANCEL);
                box.setText(ProductInfo.getName() + " Setup");
                box.setMessage("Your settings were imported from an earlier version.\n\nGit: " + (git != null
                    ? git.getAbsolutePath()
                    : "not found. Install Git and put it on the PATH, or set git.location in preferences.yml.") +
                    "\n\nPress OK to start, Cancel to quit.");
                return box.open() == SWT.OK;
            }
            finally
            {
                shell.dispose();
            }
        }, false);
        if (start)
        {
            settings.setShowSetupDialog(false);
            settings.save();
        }
        return start;
    }
}

