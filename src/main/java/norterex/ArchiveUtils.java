package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** Extracts an archive by running the extracting command (a self-extracting archive, tar). */
public final class ArchiveUtils {
    private ArchiveUtils() {
    }

    /** The output is read on the task runner, so a full pipe cannot block the command. */
    public static void extract(List<String> command, TaskRunner taskRunner) throws ArchiveException {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            final CountdownLatch drained = new CountdownLatch(false);
            taskRunner.run(() -> {
                try (InputStream in = process.getInputStream()) {
                    in.transferTo(output);
                } catch (IOException ignored) {
                    // the exit code tells
                } finally {
                    drained.countDown();
                }
            });
            final int exitCode = process.waitFor();
            drained.await();
            if (exitCode != 0) {
                throw new IOException(command.get(0) + " exited with " + exitCode + ": " + output);
            }
        } catch (IOException | InterruptedException e) {
            throw new ArchiveException("Extraction failed: " + e.getMessage(), e);
        }
    }
}
