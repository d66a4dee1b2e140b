/*
 * Answers the "version" command with the running build's version and build number from the shared
 * VersionInfo instance, whatever arguments come with it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** "version": answers the running instance's full version. */
public final class VersionCommandHandler implements CommandHandler {
    @NotNull
    @Override
    public String getCommand() {
        return "version";
    }

    @Override
    public String handle(@NotNull List<String> args) {
        return VersionInfo.getInstance().getFullVersion();
    }
}
