package norterex;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The start-up progress shown in the splash. Called from the start-up thread, so every change is
 * handed to the UI thread; once the splash is closed, calls do nothing.
 */
public class SplashProgress {
    private final Display display;
    private final Shell shell;
    private final Label text;
    private final ProgressBar bar;

    public SplashProgress(@NotNull Shell shell, @NotNull Label text, @NotNull ProgressBar bar) {
        this.display = shell.getDisplay();
        this.shell = shell;
        this.text = text;
        this.bar = bar;
    }

    public void setText(@Nullable String message) {
        onUi(() -> text.setText(message != null ? message : ""));
    }

    /**
     * Reaching the end closes the splash.
     */
    public void setProgress(int done, int total) {
        onUi(() -> {
            if (total <= 0 || done >= total) {
                shell.dispose();
            }
            else {
                bar.setSelection(bar.getMaximum() * Math.max(done, 0) / total);
            }
        });
    }

    private void onUi(@NotNull Runnable action) {
        if (display.isDisposed()) {
            return;
        }
        try {
            display.asyncExec(() -> {
                if (!shell.isDisposed()) {
                    action.run();
                }
            });
        }
        catch (SWTException ex) {
            // the display was disposed after the check above: nothing left to show
        }
    }
}
