package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs the programs of the start-up checks (git, hg, the login shell) on the caller's thread. */
public final class ProcessRunner {
    /** Returns the standard output; fails unless the program ends within 30 seconds with code 0 (and is not stopped). */
    @NotNull
    public static String run(@Nullable File directory, @NotNull List<String> command) throws IOException {
        final GitCommands.Ended ended = GitCommands.run(new ProcessBuilder(command).directory(directory).redirectError(ProcessBuilder.Redirect.DISCARD), 30);
        if (ended.code() != 0) {
            throw new IOException(command + " failed");
        }
        return ended.output();
    }

    /** Runs the configured git, else the one on the PATH; null when it fails or the folder is missing. */
    @Nullable
    public static String git(@Nullable File gitLocation, @Nullable File directory, @NotNull String... args) {
        final List<String> command = new ArrayList<>(List.of(gitLocation != null ? gitLocation.getPath() : "git"));
        command.addAll(List.of(args));
        try {
            return directory == null || directory.isDirectory() ? run(directory, command) : null;
        }
        catch (IOException ex) {
            return null;
        }
    }

    /** The "name=value" lines of a program's output. */
    @NotNull
    public static Map<String, String> assignments(@NotNull String output) {
        final Map<String, String> values = new HashMap<>();
        for (String line : output.split("\n")) {
            if (line.indexOf('=') > 0) {
                values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            }
        }
        return values;
    }
}
