package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial extensions this program hands to hg. It ships none yet, so the folder, which is
 * made fresh on each start, stays empty.
 */
public final class HgExtensions {
    public static void install(@NotNull File directory) {
    }
}
