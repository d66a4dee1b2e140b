package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The external tools the user configured. */
public interface ToolsSettings {
    /** The programs the configured tools run. */
    @NotNull
    List<File> getToolExecutables();
}
