package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.miratra.sc.application.ApplicationPaths;
import norterex.UpdateCheckMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsStoreTest
{
    @TempDir
    Path home;

    @Test
    void unreadableFileIsReportedAndStartsEmpty() throws Exception
    {
        final ApplicationPaths paths = ApplicationPaths.create("1.0.0", home.toFile());
        Files.createDirectories(paths.getSettingsRoot().toPath());
        Files.writeString(paths.getSettingsRoot().toPath().resolve("preferences.yml"), "theme: [dark\n");

        final Set<String> errors = new HashSet<>();
        final SettingsStore store = new SettingsStore(errors, paths, null);

        assertEquals(1, errors.size());
        assertTrue(errors.iterator().next().startsWith("preferences.yml"));
        assertEquals("auto", store.getAppSettings().getThemeSettings().getTheme());
    }

    @Test
    void savedSettingsAreReadBack()
    {
        final ApplicationPaths paths = ApplicationPaths.create("1.0.0", home.toFile());
        final Set<String> errors = new HashSet<>();
        final SettingsStore store = new SettingsStore(errors, paths, null);
        store.save(false);
        for (String name : new String[] {"preferences.yml", "repositories.yml", "hosting-providers.yml", "tools.yml"})
        {
            assertTrue(new File(paths.getSettingsRoot(), name).isFile(), name);
        }

        store.getAppSettings().getUpdateCheckSettings().setMode(UpdateCheckMode.AUTOMATIC);
        store.getAppSettings().setShowSetupDialog(true);
        store.save(true);

        final AppSettings again = new SettingsStore(errors, paths, null).getAppSettings();
        assertEquals(UpdateCheckMode.AUTOMATIC, again.getUpdateCheckSettings().getMode());
        assertEquals(Boolean.TRUE, again.getShowSetupDialog());
        assertTrue(errors.isEmpty(), errors.toString());
    }
}
