/*
 * Checks that a settings file SettingsStore cannot parse is reported once under its file name, and
 * that the store then falls back to default values.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import com.miratra.sc.application.ApplicationPaths;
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
        // An unclosed flow sequence, so the YAML parse fails.
        Files.writeString(paths.getSettingsRoot().toPath().resolve("preferences.yml"), "theme: [dark\n");

        final Set<String> errors = new HashSet<>();
        // The constructor adds read errors to the given set instead of throwing.
        final SettingsStore store = new SettingsStore(errors, paths, null);

        assertEquals(1, errors.size());
        assertTrue(errors.iterator().next().startsWith("preferences.yml"));
        // With the file unusable, the theme has its default value auto.
        assertEquals("auto", store.getAppSettings().getThemeSettings().getTheme());
    }
}
