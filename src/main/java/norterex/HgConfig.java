package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mercurial's configuration as "hg config" prints it. Runs on the caller's thread, which is
 * already a background one.
 */
public final class HgConfig {
    private final File hg;
    private Map<String, String> values = Map.of();

    public HgConfig(@NotNull File hgExecutable, @NotNull TaskExecutor executor) {
        this.hg = hgExecutable;
    }

    /** @param repository the repository whose own settings count too, or null for the user's */
    @NotNull
    public HgConfig load(@Nullable File repository) throws HgConfigException {
        final String output;
        try {
            output = ProcessRunner.run(repository, List.of(hg.getPath(), "config"));
        }
        catch (IOException ex) {
            throw new HgConfigException("hg config failed: " + ex.getMessage(), ex);
        }
        values = ProcessRunner.assignments(output);
        return this;
    }

    @Nullable
    public String getValue(@NotNull String section, @NotNull String key) {
        return values.get(section + "." + key);
    }
}
