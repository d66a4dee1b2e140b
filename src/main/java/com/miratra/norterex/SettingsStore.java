package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.miratra.sc.application.ApplicationPaths;
import lombok.Getter;
import norterex.CommandSettings;
import norterex.FetchState;
import norterex.HostingSettings;
import norterex.LicenseStore;
import norterex.LogChannel;
import norterex.LogChannels;
import norterex.NotificationSettings;
import norterex.RepositoryRegistry;
import norterex.RepositoryStates;
import norterex.RootManager;
import norterex.SettingsData;
import norterex.SettingsFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The YAML settings files of the settings root, loaded through SettingsFile. A file that cannot
 * be read (nor its backup) starts empty and is reported in the error set; a missing file simply
 * starts empty.
 */
@Getter
public final class SettingsStore
{
    private static final LogChannel LOG = LogChannels.get("norterex.settings");

    @Getter(lombok.AccessLevel.NONE)
    private final Path root;
    @Getter(lombok.AccessLevel.NONE)
    private final Map<String, SettingsData> files = new LinkedHashMap<>();
    private final AppSettings appSettings;
    private final NotificationSettings notificationSettings;
    private final CommandSettings commandSettings;
    private final HostingSettings hostingSettings;
    private final RepositoryRegistry repositoryRegistry;
    private final RootManager rootManager = new RootManager();
    private final RepositoryStates repositoryStates = new RepositoryStates();
    private final FetchState fetchState = new FetchState();

    /** The licence does not shape the settings; callers without one pass null. */
    public SettingsStore(@NotNull Set<String> errors, @NotNull ApplicationPaths paths, @Nullable LicenseStore license)
    {
        root = paths.getSettingsRoot().toPath();
        for (String name : new String[] {"preferences.yml", "repositories.yml", "hosting-providers.yml", "tools.yml"})
        {
            final Path file = root.resolve(name);
            files.put(name, !Files.exists(file) ? new SettingsData() : SettingsFile.loadOrRecover(file,
                recovered -> errors.add(name + " could not be read; its settings were reset.")));
        }
        final SettingsData preferences = files.get("preferences.yml");
        repositoryRegistry = new RepositoryRegistry(files.get("repositories.yml"));
        appSettings = new AppSettings(preferences, files.get("tools.yml"), repositoryRegistry, () -> save(true));
        notificationSettings = new NotificationSettings(preferences);
        commandSettings = new CommandSettings(preferences);
        hostingSettings = new HostingSettings(files.get("hosting-providers.yml"));
    }

    /** Writes the settings files: only those changed since loading, or all of them. */
    public void save(boolean onlyChanged)
    {
        try
        {
            Files.createDirectories(root);
        }
        catch (IOException ex)
        {
            LOG.error("Could not create " + root, ex);
            return;
        }
        files.forEach((name, data) -> data.withLock(() ->
        {
            // Reading the written values back clears the changed flag: memory and file agree again.
            if (SettingsFile.saveSettings(data, root.resolve(name), onlyChanged))
            {
                final Map<String, Object> values = new LinkedHashMap<>();
                data.collectInto(values);
                data.load(values);
            }
            return null;
        }));
    }

    /** Writes what the start-up changed (licence choice, update check). */
    public void finishLoading()
    {
        save(true);
    }

    /**
     * From now on a settings file changed on disk (by the user, say) is read again, unless the
     * program holds unsaved changes of it: those win and are written by the next save.
     */
    public void startWatching()
    {
        final Thread thread = new Thread(this::watch, "settings watcher");
        thread.setDaemon(true);
        thread.start();
    }

    private void watch()
    {
        try (WatchService watcher = root.getFileSystem().newWatchService())
        {
            root.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
            while (true)
            {
                final WatchKey key = watcher.take();
                for (WatchEvent<?> event : key.pollEvents())
                {
                    final SettingsData data = files.get(String.valueOf(event.context()));
                    if (data != null && !data.isChanged())
                    {
                        reload(root.resolve(String.valueOf(event.context())), data);
                    }
                }
                key.reset();
            }
        }
        catch (IOException | InterruptedException ex)
        {
            LOG.warn("Settings files are no longer watched", ex);
        }
    }

    private static void reload(@NotNull Path file, @NotNull SettingsData data)
    {
        try
        {
            final Map<String, Object> values = new LinkedHashMap<>();
            SettingsFile.readSettings(file).collectInto(values);
            data.load(values);
        }
        catch (IOException ex)
        {
            LOG.warn("Keeping the loaded settings; could not read " + file, ex);
        }
    }
}
