package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * tools.yml: "tools" is a list of maps with a "name" and the "command" that runs the tool (an
 * absolute path, or a name looked up on the PATH).
 */
public final class ToolSettings implements ToolsSettings {
    private final SettingsData data;

    public ToolSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    /** Reports each tool whose command cannot be found; runs on the executor. */
    public void check(@NotNull LogChannel log, @NotNull NotificationCenter center, @NotNull TaskExecutor executor) {
        executor.execute(() -> {
            if (!(data.get("tools") instanceof List<?> tools)) {
                return;
            }
            for (Object entry : tools) {
                if (!(entry instanceof Map<?, ?> tool) || !(tool.get("command") instanceof String command)) {
                    continue;
                }
                final boolean found = new File(command).isAbsolute()
                    ? new File(command).canExecute()
                    : GitSettings.findOnPath(command) != null;
                if (!found) {
                    log.warn("Tool command not found: " + command);
                    new Notification("tool-missing-" + command, "The command '" + command + "' was not found.",
                                     "Tool '" + tool.get("name") + "' is not available", NotificationSeverity.WARNING,
                                     null, true, center) {
                    }.show();
                }
            }
        });
    }

    /** The programs of the tools whose command was found; check() reports the others. */
    @NotNull
    @Override
    public List<File> getToolExecutables() {
        final List<File> files = new ArrayList<>();
        for (Object entry : data.get("tools") instanceof List<?> tools ? tools : List.of()) {
            if (entry instanceof Map<?, ?> tool && tool.get("command") instanceof String command) {
                final File file = new File(command).isAbsolute() ? new File(command) : GitSettings.findOnPath(command);
                if (file != null && file.exists()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
