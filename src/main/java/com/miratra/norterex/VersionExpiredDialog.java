/*
 * Builds a modal notice from the values the constructor keeps: the message and the detail each
 * span the two-column grid, and below them an optional button that opens the download page shares
 * the last row with a Close button.
 */
package com.miratra.norterex;

import norterex.Ui;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Tells that this version (or beta) has expired. The detail may hold links written
 * "[url text]"; the update button opens the download page in the browser. Nothing is
 * downloaded here, so updateDownloaded stays false.
 */
final class VersionExpiredDialog
{
    private final String title;
    private final String message;
    private final String url;
    private final String detail;
    private final boolean hasUpdateButton;

    VersionExpiredDialog(NorteRexMain owner, @NotNull String title, @NotNull String message, @NotNull String url,
        boolean optional, @NotNull String detail, boolean[] updateDownloaded, boolean hasUpdateButton)
    {
        this.title = title;
        this.message = message;
        this.url = url;
        this.detail = detail;
        this.hasUpdateButton = hasUpdateButton;
    }

    /** Blocks the calling thread until the dialog is closed. */
    void show()
    {
        Ui.syncExec(() ->
        {
            final Display display = Ui.getDisplay();
            final Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
            shell.setText(title);
            shell.setLayout(new GridLayout(2, false));
            final Label label = new Label(shell, SWT.WRAP);
            label.setText(message);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            final Link link = new Link(shell, SWT.WRAP);
            // Turns each "[X Y Z]" into <a href="X">Y Z</a>: the href is the first run without
            // whitespace, and the text runs up to the next ']'; brackets that do not fit this form
            // stay as written.
            link.setText(detail.replaceAll("\\[(\\S+) ([^\\]]+)]", "<a href=\"$1\">$2</a>"));
            link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            // The selection event's text is the clicked anchor's href, so each link opens its own
            // target.
            link.addListener(SWT.Selection, e -> Program.launch(e.text));
            if (hasUpdateButton)
            {
                final Button download = new Button(shell, SWT.PUSH);
                download.setText("Open Download Page");
                download.addListener(SWT.Selection, e -> Program.launch(url));
            }
            final Button close = new Button(shell, SWT.PUSH);
            close.setText("Close");
            // Without the download button, Close spans both columns, so it still sits alone at the
            // right of its row.
            close.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, hasUpdateButton ? 1 : 2, 1));
            close.addListener(SWT.Selection, e -> shell.close());
            // Enter closes the dialog.
            shell.setDefaultButton(close);
            // Sizes the shell to its contents before it opens.
            shell.pack();
            Ui.openModal(shell);
        });
    }
}
