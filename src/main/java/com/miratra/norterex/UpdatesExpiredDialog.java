package com.miratra.norterex;

import com.miratra.sc.application.ApplicationPaths;
import norterex.LicenseStateProvider;
import norterex.LicenseVerifier;
import norterex.ProductInfo;
import norterex.Ui;
import norterex.VersionInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Tells that the update period of the registered licence ended before this version was built.
 * The caller goes on only if the licence state is in force afterwards.
 */
final class UpdatesExpiredDialog
{
    private final VersionInfo version;

    UpdatesExpiredDialog(NorteRexMain owner, LicenseStateProvider licenseManager, UsageStatistics statistics,
        ApplicationPaths paths, AppSettings appSettings, @NotNull VersionInfo version, LicenseVerifier verifier)
    {
        this.version = version;
    }

    /** Blocks the calling thread; true if the user chose to go on. */
    boolean open()
    {
        return Ui.syncCall(() ->
        {
            final Shell shell = new Shell(Ui.getDisplay());
            try
            {
                final MessageBox box = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK | SWT.CANCEL);
                box.setText(ProductInfo.getName());
                box.setMessage("The update period of your licence has ended. " + ProductInfo.getName() + " " +
                    version.getVersion() + " was built after it; please renew your licence or use an earlier version.");
                return box.open() == SWT.OK;
            }
            finally
            {
                shell.dispose();
            }
        }, false);
    }
}
