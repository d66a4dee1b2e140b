/*
 * Checks SettingsFile reading, backup fallback and saving, and YamlSettings.replace, which merges
 * a defaults file into a settings file. All files live in a JUnit temporary folder. The values
 * helper flattens SettingsData into an insertion-ordered map so the results can be compared as
 * plain maps.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snakeyaml.engine.v1.api.Load;
import org.snakeyaml.engine.v1.api.LoadSettingsBuilder;

import static org.junit.jupiter.api.Assertions.*;

class SettingsFileTest {
    @TempDir
    Path dir;

    @Test
    void loadFallsBackToBackupAndRecovers() throws IOException {
        final Path file = dir.resolve("prefs.yml");
        final AtomicInteger recoveries = new AtomicInteger();
        final RecoveryListener listener = recovered -> recoveries.incrementAndGet();
        // The default for a is 9 and the file's a is 1; the file wins and only b is filled in from
        // the defaults.
        final SettingsDefaults defaults = new SettingsDefaults(Map.of("b", 2, "a", 9));

        Files.writeString(file, "a: 1\n");
        SettingsData settings = SettingsFile.loadWithDefaults(file, defaults, listener);
        assertEquals(Map.of("a", 1, "b", 2), values(settings));
        assertTrue(settings.isChanged(), "a filled-in default is not yet in the file");
        // A good read leaves a copy in a .backup folder next to the file.
        assertTrue(Files.exists(dir.resolve(".backup/prefs.yml")));

        // A damaged file is replaced by the backup the good read left behind.
        Files.writeString(file, "a: [unclosed\n");
        // The unclosed list cannot be parsed, so the result comes from the backup, a: 1.
        settings = SettingsFile.loadOrRecover(file, listener);
        assertEquals(Map.of("a", 1), values(settings));
        // A top-level list is rejected like a parse error and also falls back to the backup.
        Files.writeString(file, "- not a map\n");
        assertEquals(Map.of("a", 1), values(SettingsFile.loadOrRecover(file, listener)));
        // Falling back to the backup does not notify the listener.
        assertEquals(0, recoveries.get());

        // A missing file is not looked up in the backup: the listener hears of it and gets empty settings.
        Files.delete(file);
        // For a missing file the listener is called once and the settings are empty.
        settings = SettingsFile.loadOrRecover(file, listener);
        assertEquals(Map.of(), values(settings));
        assertEquals(1, recoveries.get());
    }

    @Test
    void saveRoundTrip() throws IOException {
        final Path file = dir.resolve("ui.yml");
        final Map<String, Object> data = new LinkedHashMap<>();
        data.put("z", "last?");
        data.put("list", List.of(Map.of("k", 1), "x"));
        data.put("nested", Map.of("on", true));
        final SettingsData settings = new SettingsData();
        settings.load(data);

        // With the only-if-changed flag set, settings loaded but not altered are neither saved nor
        // written.
        assertFalse(SettingsFile.saveSettings(settings, file, true), "unchanged settings are not saved");
        assertFalse(Files.exists(file));
        // Passing false forces the write, even for unchanged settings.
        assertTrue(SettingsFile.saveSettings(settings, file, false));
        assertEquals(data, values(SettingsFile.readSettings(file)));
        // Key order survives the round trip: z, list, nested, as they were put.
        assertEquals(List.of("z", "list", "nested"), List.copyOf(values(SettingsFile.readSettings(file)).keySet()));
        try (var files = Files.list(dir)) {
            // Only ui.yml is in the folder, so any file used while writing is gone.
            assertEquals(1, files.count(), "no temp file is left behind");
        }
    }

    @Test
    void applyDefaultsMergesIntoFile() throws IOException {
        final Path defaults = dir.resolve("defaults.yml");
        final Path file = dir.resolve("settings.yml");
        Files.writeString(file, """
            keep: 1
            scalar: old
            nested: {a: 1, b: {c: 2}}
            gone: {x: 1}
            tools:
              - {name: diff, cmd: old-diff}
              - {name: merge, cmd: old-merge}
              - {name: edit, cmd: mine}
            """);
        // Nested maps merge key by key, so nested.b keeps c and gains d. The key -gone replaces
        // the whole old gone map. In tools, {name: diff} takes the old diff's place, the
        // __merge__: delete entry removes merge, and view is new.
        Files.writeString(defaults, """
            scalar: new
            nested: {b: {d: 3}}
            -gone: {y: 2}
            tools:
              - {name: diff}
              - {name: merge, __merge__: delete}
              - {name: view, cmd: viewer}
            """);

        YamlSettings.replace(defaults, file);

        // The result is read with the YAML engine directly, to see the file exactly as replace
        // wrote it.
        final Map<?, ?> result = (Map<?, ?>) new Load(new LoadSettingsBuilder().build()).loadFromString(Files.readString(file));
        assertEquals(1, result.get("keep"));
        assertEquals("new", result.get("scalar"));
        assertEquals(Map.of("a", 1, "b", Map.of("c", 2, "d", 3)), result.get("nested"));
        assertEquals(Map.of("y", 2), result.get("gone"));
        // An old element matched by a subset of a new one is replaced; new ones go to the front.
        assertEquals(List.of(Map.of("name", "diff"), Map.of("name", "view", "cmd", "viewer"),
            Map.of("name", "edit", "cmd", "mine")), result.get("tools"));

        // Missing settings start empty; empty defaults change nothing.
        final Path fresh = dir.resolve("fresh.yml");
        // fresh.yml does not exist yet, so the result is the defaults merged into empty settings.
        YamlSettings.replace(defaults, fresh);
        assertEquals("new", values(SettingsFile.readSettings(fresh)).get("scalar"));
        // With the defaults file empty, replace must leave the settings file the same byte for
        // byte.
        Files.writeString(defaults, "");
        final String before = Files.readString(file);
        YamlSettings.replace(defaults, file);
        assertEquals(before, Files.readString(file));
    }

    private static Map<String, Object> values(SettingsData settings) {
        final Map<String, Object> map = new LinkedHashMap<>();
        settings.collectInto(map);
        return map;
    }
}
