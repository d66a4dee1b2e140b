package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RelativePaths {
    private RelativePaths() {
    }

    /** The path of file below dir, or null if it is not at or below dir. */
    @Nullable
    public static RelativePath relativize(@NotNull File dir, @NotNull File file) {
        final Path base = FileUtils.normalize(dir).toPath();
        final Path target = FileUtils.normalize(file).toPath();
        if (!target.startsWith(base)) {
            return null;
        }
        final String path = base.relativize(target).toString().replace(File.separatorChar, '/');
        return path.isEmpty() ? RelativePath.ROOT : new RelativePath(path);
    }
}
