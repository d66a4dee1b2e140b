/*
 * Supplies the tools settings, which callers may rely on being non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PreferenceService {
    @NotNull
    ToolsSettings getToolsSettings();
}
