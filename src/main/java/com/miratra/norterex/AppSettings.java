package com.miratra.norterex;

import lombok.Getter;
import lombok.Setter;
import norterex.BackgroundFetchSettings;
import norterex.GitSettings;
import norterex.HgSettings;
import norterex.LicenseServerSettings;
import norterex.LicenseSettings;
import norterex.ProxySettings;
import norterex.RepositoryRegistry;
import norterex.SettingsData;
import norterex.ThemeManager;
import norterex.ThemeSettings;
import norterex.ToolSettings;
import norterex.UpdateCheckSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application settings of preferences.yml (tools from tools.yml), as sections over the loaded
 * file: a change in a section is a change of the file's data, written by SettingsStore.save.
 */
@Getter
public final class AppSettings
{
    /**
     * Logging is set up before the settings are read, so whether errors may be reported cannot
     * come from them; the reports go to the bug.report.url / crash.report.url properties.
     */
    public static final boolean errorReportingEnabled = true;

    @Getter(lombok.AccessLevel.NONE)
    private final SettingsData preferences;
    @Getter(lombok.AccessLevel.NONE)
    private final RepositoryRegistry repositories;
    @Getter(lombok.AccessLevel.NONE)
    private final Runnable saver;
    private final ThemeSettings themeSettings;
    private final ThemeManager themeManager = new ThemeManager();
    private final GitSettings gitSettings;
    private final HgSettings hgSettings;
    private final UpdateCheckSettings updateCheckSettings;
    private final LicenseSettings licenseSettings;
    private final LicenseServerSettings licenseServerSettings = new LicenseServerSettings();
    private final ProxySettings proxySettings = new ProxySettings();
    private final BackgroundFetchSettings backgroundFetchSettings;
    private final ToolSettings toolSettings;
    /** Set when this start checked for updates. */
    @Getter(lombok.AccessLevel.NONE)
    @Setter
    private volatile boolean updateCheckRequested;

    AppSettings(@NotNull SettingsData preferences, @NotNull SettingsData tools, @NotNull RepositoryRegistry repositories,
        @NotNull Runnable saver)
    {
        this.preferences = preferences;
        this.repositories = repositories;
        this.saver = saver;
        themeSettings = new ThemeSettings(preferences);
        gitSettings = new GitSettings(preferences);
        hgSettings = new HgSettings(preferences);
        updateCheckSettings = new UpdateCheckSettings(preferences);
        licenseSettings = new LicenseSettings(preferences);
        backgroundFetchSettings = new BackgroundFetchSettings(preferences);
        toolSettings = new ToolSettings(tools);
    }

    public static int countRepositories(@NotNull AppSettings settings)
    {
        return settings.repositories.getRepositories().size();
    }

    /** Null until the first start decides it. */
    @Nullable
    public Boolean getShowSetupDialog()
    {
        return preferences.get("showSetupDialog") instanceof Boolean show ? show : null;
    }

    public void setShowSetupDialog(boolean show)
    {
        preferences.set("showSetupDialog", show);
    }

    /** Writes the changed settings files. */
    void save()
    {
        saver.run();
    }
}
