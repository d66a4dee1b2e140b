package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitConfigLocations {
    /**
     * The file git config --global uses: GIT_CONFIG_GLOBAL, else ~/.gitconfig, else the XDG file
     * if only that one exists. Every Git uses these places, so gitLocation (which may be null)
     * does not change the answer.
     */
    @NotNull
    public static File getGlobalConfigFile(@Nullable File gitLocation) {
        final String global = System.getenv("GIT_CONFIG_GLOBAL");
        if (global != null && !global.isEmpty()) {
            return new File(global);
        }
        final File home = new File(System.getProperty("user.home"), ".gitconfig");
        final String xdgHome = System.getenv("XDG_CONFIG_HOME");
        final File xdg = xdgHome != null && !xdgHome.isEmpty() ? new File(xdgHome, "git/config")
                                                               : new File(System.getProperty("user.home"), ".config/git/config");
        return !home.exists() && xdg.exists() ? xdg : home;
    }
}
