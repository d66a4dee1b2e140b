package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What a diff view shows: pairs of sides (a null side is a file that does not exist there), read from the
 * listener's repository. Settings is a static facade, so settings is null: its values are read through the class.
 */
public record DiffRequest(List<Pair<DiffSide, DiffSide>> sides, DiffConfig config, ChangesUpdateListener listener,
                          boolean singleFile, UiContext context, @Nullable Settings settings, DiffOptions options) {
}
