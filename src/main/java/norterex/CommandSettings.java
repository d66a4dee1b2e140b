/*
 * Wraps the settings data in a single CommandList, created once and returned on every getCommands
 * call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommandSettings {
    private final CommandList commands;

    public CommandSettings(@NotNull SettingsData data) {
        this.commands = new CommandList(data);
    }

    @NotNull
    public CommandList getCommands() {
        return commands;
    }
}
