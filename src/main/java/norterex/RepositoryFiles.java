package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Maps repository paths to the files of a working tree. */
public record RepositoryFiles(@NotNull File rootDir) implements SettingsStore {
    /** The application's settings for this repository (e.g. Git-Flow's branches), kept in its admin directory. */
    @NotNull
    @Override
    public File getSettingsFile() {
        final File git = new File(rootDir, ".git");
        return new File(git.isFile() ? GitRepository.resolveAdminDir(rootDir) : git, "norterex/settings.properties");
    }

    @NotNull
    public File getFile(@NotNull RepoPath path) {
        return path.isEmpty() ? rootDir : new File(rootDir, path.getPath());
    }
}
