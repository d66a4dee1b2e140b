package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

/** A repository's admin directory and working tree; a null working tree means bare or none. */
final class AdminArea {
    @Nullable
    final File adminDir;
    @Nullable
    final File workTree;

    AdminArea(@Nullable File adminDir, @Nullable File workTree) {
        this.adminDir = adminDir;
        this.workTree = workTree;
    }
}
