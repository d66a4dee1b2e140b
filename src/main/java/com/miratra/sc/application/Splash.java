package com.miratra.sc.application;

import norterex.SplashProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The splash shown while the application starts.
 */
public final class Splash {
    private Splash() {
    }

    /**
     * Must be called on the UI thread. The splash closes when its progress reaches the end, when
     * closed through the progress, or as soon as any other shell (the first window or a start-up
     * dialog) is shown, so it never covers what the start-up opens.
     */
    @NotNull
    public static SplashProgress show(@Nullable Image image, @NotNull Display display, int steps) {
        final Shell shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);

        if (image != null) {
            new Label(shell, SWT.NONE).setImage(image);
        }
        final Label text = new Label(shell, SWT.NONE);
        final GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        textData.widthHint = image != null ? image.getBounds().width : 400;
        text.setLayoutData(textData);
        final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
        bar.setMaximum(Math.max(steps, 1));
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        final Rectangle area = display.getPrimaryMonitor().getClientArea();
        shell.setBounds(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2, size.x, size.y);

        final Listener otherShellShown = event -> {
            if (event.widget instanceof Shell && event.widget != shell) {
                shell.dispose();
            }
        };
        display.addFilter(SWT.Show, otherShellShown);
        shell.addDisposeListener(event -> display.removeFilter(SWT.Show, otherShellShown));

        shell.open();
        return new SplashProgress(shell, text, bar);
    }
}
