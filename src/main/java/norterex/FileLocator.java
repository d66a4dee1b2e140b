package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** Where the application keeps its files for a working tree: "norterex" in the admin directory. */
final class FileLocator {
    private final File dataDir;

    private FileLocator(File dataDir) {
        this.dataDir = dataDir;
    }

    @NotNull
    static FileLocator forWorkTree(@NotNull File workTree) {
        final File adminDir = GitRepository.findAdminDirOrNull(workTree);
        return new FileLocator(new File(adminDir != null ? adminDir : new File(workTree, ".git"), "norterex"));
    }

    @NotNull
    File getDataDir() {
        return dataDir;
    }
}
