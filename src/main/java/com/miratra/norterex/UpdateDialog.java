/*
 * Shows one update notice per call: show asks the result's handler whether the build can be
 * installed, then runs a message box on the UI thread whose buttons, and the meaning of each,
 * depend on that answer, and finally starts the handler's download or opens the download page.
 */
package com.miratra.norterex;

import java.util.Map;

import norterex.ProductInfo;
import norterex.Ui;
import norterex.UpdateCheckResult;
import norterex.UpdateCheckTexts;
import norterex.VersionInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells of a newer build; offers its download for the next start (in an installation) or the
 * download page. Blocks until answered; callable from any thread.
 */
public final class UpdateDialog
{
    private final UpdateCheckResult result;

    public UpdateDialog(UpdateCheckResult result)
    {
        this.result = result;
    }

    public void show()
    {
        // Asked before the UI work, since it picks both the button set and how the answer is read.
        final boolean canInstall = result.getHandler().canInstall(result);
        Ui.syncExec(() ->
        {
            final Shell shell = new Shell(Ui.getDisplay());
            final MessageBox box = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO | (canInstall ? SWT.CANCEL : 0));
            box.setText(UpdateCheckTexts.getTitle());
            box.setMessage(ProductInfo.getDisplayName() + " " + result.getVersion() + " (build " + result.getBuild()
                + ") is available. You use " + VersionInfo.getInstance().getFullVersion() + ".");
            box.setButtonLabels(canInstall
                ? Map.of(SWT.YES, "Download, install at next start", SWT.NO, "Open download page", SWT.CANCEL, "Later")
                : Map.of(SWT.YES, "Open download page", SWT.NO, "Later"));
            final int answer = box.open();
            shell.dispose();
            // With installing, YES downloads and NO opens the page; without it, YES opens the
            // page; any other answer, such as CANCEL or the plain NO, does nothing.
            if (canInstall && answer == SWT.YES)
            {
                result.getHandler().download(result);
            }
            else if (answer == (canInstall ? SWT.NO : SWT.YES))
            {
                Program.launch(result.getDownloadUrl());
            }
        });
    }
}
