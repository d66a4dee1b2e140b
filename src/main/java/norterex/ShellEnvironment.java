package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The variables a login shell sets (a program started from the macOS Finder does not see them).
 * Runs on the caller's thread, which is already a background one.
 */
public final class ShellEnvironment {
    public static final LogChannel LOG = LogChannels.get("norterex.shellEnvironment");

    public ShellEnvironment(@NotNull TaskExecutor executor) {
    }

    @NotNull
    public Map<String, String> read() throws ShellEnvironmentException {
        final String shell = System.getenv().getOrDefault("SHELL", "/bin/sh");
        final String output;
        try {
            output = ProcessRunner.run(null, List.of(shell, "-l", "-c", "env"));
        }
        catch (IOException ex) {
            throw new ShellEnvironmentException(shell + " did not give its environment", ex);
        }
        final Map<String, String> variables = ProcessRunner.assignments(output);
        if (variables.isEmpty()) {
            throw new ShellEnvironmentException(shell + " printed no variables", null);
        }
        return variables;
    }
}
