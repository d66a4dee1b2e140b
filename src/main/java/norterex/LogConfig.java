/*
 * Reads the log.excludeDecoration values from a repository's git config and tells whether a ref
 * matches one of them.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

/** The Log's settings from git config: the refs not to label (log.excludeDecoration, a trailing * matches any rest). */
public record LogConfig(@NotNull List<String> excludedDecorations) {
    @NotNull
    public static LogConfig read(@NotNull Repository repo) throws IOException, ConfigInvalidException {
        final StoredConfig config = repo.getConfig();
        config.load();
        // Each value of the repeated key becomes one pattern, kept in config order.
        return new LogConfig(List.of(config.getStringList("log", null, "excludeDecoration")));
    }

    boolean isExcluded(GitRef ref) {
        return excludedDecorations.stream().anyMatch(pattern -> pattern.endsWith("*")
                ? ref.getName().startsWith(pattern.substring(0, pattern.length() - 1)) : ref.getName().equals(pattern));
    }
}
