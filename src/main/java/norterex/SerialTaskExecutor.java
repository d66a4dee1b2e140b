package norterex;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;

/**
 * Runs tasks one after another on a single daemon worker thread.
 * <p>
 * A task submitted from the worker itself runs inline: start-up runs on this worker and hands it
 * to services that submit and then wait for their work, which would otherwise deadlock.
 */
public class SerialTaskExecutor implements TaskExecutor {
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Thread worker;

    public SerialTaskExecutor() {
        worker = new Thread(this::work, "norterex-serial-executor");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void execute(@NotNull Runnable task) {
        if (Thread.currentThread() == worker) {
            runSafely(task);
        }
        else {
            queue.add(task);
        }
    }

    private void work() {
        while (true) {
            final Runnable task;
            try {
                task = queue.take();
            }
            catch (InterruptedException e) {
                return;
            }
            runSafely(task);
        }
    }

    // A failing task is reported and must not end the worker, or every later task would be lost.
    private static void runSafely(Runnable task) {
        try {
            task.run();
        }
        catch (Throwable t) {
            Ui.getDefault().getErrorHandler().handle(t);
        }
    }
}
