package norterex;

import java.io.IOException;

/** Runs a check's command through sh: exit code 0 passes, 1 warns, any other blocks the commit. */
public final class CheckRunner {
    private CheckRunner() {
    }

    /** First: why the commit is blocked; second: a warning. Both carry the command's output. */
    public static Pair<String, String> run(String name, String command) {
        try {
            final Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            final String output = name + ": " + new String(process.getInputStream().readAllBytes()).trim();
            final int code = process.waitFor();
            return new Pair<>(code > 1 ? output : null, code == 1 ? output : null);
        } catch (IOException | InterruptedException e) {
            return new Pair<>(name + ": " + e.getMessage(), null);
        }
    }
}
