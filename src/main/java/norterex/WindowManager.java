package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/** The program's top-level windows; callable from any thread. */
public interface WindowManager {
    /** Brings the program's windows to the front. */
    void toFront();

    /** Something changed in the repository with this work tree: windows showing it refresh. */
    void repositoryChanged(@NotNull File root);
}
