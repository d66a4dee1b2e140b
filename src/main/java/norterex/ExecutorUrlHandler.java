package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/** Hands the URL to the system (SWT's Program, on the UI thread) from the executor, so callers never wait. */
public final class ExecutorUrlHandler {
    private final TaskExecutor executor;

    public ExecutorUrlHandler(@NotNull TaskExecutor executor) {
        this.executor = executor;
    }

    void open(@NotNull String url) {
        executor.execute(() -> {
            if (!Ui.syncCall(() -> Program.launch(url), false)) {
                LogChannels.get("norterex.system").warn("No program opened " + url);
            }
        });
    }
}
