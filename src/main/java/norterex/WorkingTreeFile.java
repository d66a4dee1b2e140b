package norterex;

import org.jetbrains.annotations.NotNull;

/** A working-tree file as LocalTree.compare reads it. */
public record WorkingTreeFile(@NotNull FileInfo info, @NotNull CompareContext context) {
}
