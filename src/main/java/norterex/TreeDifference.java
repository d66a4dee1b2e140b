package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A tree entry's recorded id and the id its working-tree file has (null when none can be read). */
public record TreeDifference(@NotNull ObjectId recorded, @Nullable ObjectId actual) {
}
