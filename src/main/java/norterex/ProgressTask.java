package norterex;

import org.jetbrains.annotations.Nullable;

/** Runs a task while a {@link ProgressDialog} shows, then what the task returned. */
public final class ProgressTask {
    private ProgressTask() {
    }

    public interface Task {
        /** @return what to do once the progress window is closed, or null */
        @Nullable
        Done run(ProgressDialog progress, ProgressContext context);
    }

    public interface Done {
        void run(boolean doNotShutdown);
    }

    public static void run(Task task, TaskRunner taskRunner, String title, boolean background, boolean doNotShutdown,
                           ErrorHandler errorHandler) {
        run(task, taskRunner, new ProgressContext(title), background, doNotShutdown, errorHandler);
    }

    /** background: on the task runner, else on this thread; doNotShutdown is handed to the {@link Done}. */
    public static void run(Task task, TaskRunner taskRunner, ProgressContext context, boolean background,
                           boolean doNotShutdown, ErrorHandler errorHandler) {
        final Runnable body = () -> {
            final ProgressDialog progress = new ProgressDialog(context.title());
            ProgressContext.setCurrent(context);
            Done done = null;
            try {
                done = task.run(progress, context);
            } catch (RuntimeException e) {
                errorHandler.handle(e);
            } finally {
                progress.close();
                ProgressContext.setCurrent(null);
            }
            if (done != null) {
                done.run(doNotShutdown);
            }
        };
        if (background) {
            taskRunner.run(body);
        } else {
            body.run();
        }
    }
}
