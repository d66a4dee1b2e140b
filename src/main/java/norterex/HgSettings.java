package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "hg.location" names the Mercurial executable; without it, hg is looked up on the PATH.
 */
public final class HgSettings {
    private final SettingsData data;

    public HgSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    @Nullable
    public File getHgLocation() {
        return GitSettings.getExecutable(data, "hg.location", "hg");
    }
}
