/*
 * Answers the "settings" command by opening the settings dialog at the page named by the first
 * argument, or at the default page when there are no arguments.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** "settings [page]": opens the settings dialog. */
public final class SettingsCommandHandler implements CommandHandler {
    private final SettingsService settingsService;

    public SettingsCommandHandler(@NotNull SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    @NotNull
    @Override
    public String getCommand() {
        return "settings";
    }

    @Override
    public String handle(@NotNull List<String> args) {
        // Arguments after the first are ignored, and the command sends null as its reply.
        settingsService.show(args.isEmpty() ? null : args.get(0));
        return null;
    }
}
