package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Folders with native libraries, handed to JNA through jna.library.path, which it reads when it
 * first loads a library.
 */
public final class NativeLibraryPath {
    private static final NativeLibraryPath INSTANCE = new NativeLibraryPath();

    @NotNull
    public static NativeLibraryPath getInstance() {
        return INSTANCE;
    }

    /** A folder that does not exist is left out. */
    public synchronized void add(@NotNull File directory) {
        if (directory.isDirectory()) {
            final String path = System.getProperty("jna.library.path", "");
            System.setProperty("jna.library.path", path.isEmpty() ? directory.getPath() : path + File.pathSeparator + directory.getPath());
        }
    }
}
