/*
 * Loads and saves settings as YAML, converting between files and SettingsData or raw maps.
 * loadOrRecover reads the main file and, on success, refreshes a copy in a .backup sibling
 * directory. If the main file is unreadable it falls back to that copy, and if the main file is
 * missing or the copy also fails it returns empty settings after notifying the recovery listener.
 * Map saves go through a temp file in the target's directory that is then moved over the target.
 * applyDefaults merges a defaults YAML into a settings YAML using key-prefix removal and
 * list-of-map matching rules, then saves the merged map.
 */
package norterex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.snakeyaml.engine.v1.api.Dump;
import org.snakeyaml.engine.v1.api.DumpSettings;
import org.snakeyaml.engine.v1.api.DumpSettingsBuilder;
import org.snakeyaml.engine.v1.api.Load;
import org.snakeyaml.engine.v1.api.LoadSettings;
import org.snakeyaml.engine.v1.api.LoadSettingsBuilder;
import org.snakeyaml.engine.v1.exceptions.ReaderException;
import org.snakeyaml.engine.v1.exceptions.YamlEngineException;

/**
 *  A helper class to load and save Yaml settings files
 */
public class SettingsFile {
  private static final Logger log = LogFactory.getLogger("settings.yaml");

  /**
   * Defaults are merged after loading, so they also apply to the empty settings returned by
   * recovery.
   */
  public static SettingsData loadWithDefaults(@NotNull Path settingsFile, @NotNull SettingsDefaults defaults,
                                              @Nullable RecoveryListener recoveryListener) {
    final SettingsData settings = loadOrRecover(settingsFile, recoveryListener);
    settings.merge(defaults);
    return settings;
  }

  @NotNull
  public static SettingsData loadOrRecover(@NotNull Path settingsFile,
                                           @Nullable RecoveryListener recoveryListener) {
    Path backupDir = backupDirectory(settingsFile);
    Path backupFile = backupDir.resolve(settingsFile.getFileName());

    try {
      SettingsData settings = readSettings(settingsFile);
      // A backup failure is only logged, and the settings just read are still returned;
      // checkChanged is false so the copy is written whatever the changed flag says.
      try {
        Files.createDirectories(backupDir);
        saveSettings(settings, backupFile, false);
      }
      catch (IOException ex) {
        log.warn("Failed to write backup " + backupFile, ex);
      }
      return settings;
    }
    catch (NoSuchFileException ignored) {
      log.warn("file does not exist " + settingsFile);
    }
    catch (ReaderException | IOException ex) {
      log.error("failed to read " + settingsFile + " - trying backup", ex);
      try {
        return readSettings(backupFile);
      }
      catch (IOException ex2) {
        log.error("failed to read backup " + settingsFile, ex2);
        // fall through to recovering
      }
    }

    // The listener is only reached when neither file gave settings, and is then told with true.
    if (recoveryListener != null) {
      recoveryListener.onRecovery(true);
    }
    return new SettingsData();
  }

  public static Path backupDirectory(@NotNull Path settingsFile) {
    return settingsFile.resolveSibling(".backup");
  }

  /**
   * An empty document yields empty SettingsData; an IllegalArgumentException from load is rethrown
   * as IOException so loadOrRecover treats it as a read failure and tries the backup.
   */
  public static SettingsData readSettings(Path file) throws IOException {
    final Map yaml = readYamlFile(file);
    final SettingsData settings = new SettingsData();
    if (yaml != null) {
      try {
        settings.load(yaml);
      }
      catch (IllegalArgumentException ex) {
        throw new IOException(ex.getMessage(), ex);
      }
    }
    return settings;
  }

  /**
   * An unreadable or empty defaults file, or a settings file that fails to read for any reason
   * other than not existing, leaves the settings file untouched; a missing settings file starts
   * from an empty map.
   */
  public static void applyDefaults(@NotNull Path defaultFile, @NotNull Path settingsFile) {
    Map defaultSettings;
    try {
      defaultSettings = readYamlFile(defaultFile);
      if (defaultSettings == null) {
        return;
      }
    }
    catch (IOException ex) {
      log.error("Failed to read default settings file " + defaultFile, ex);
      return;
    }

    Map map = null;
    try {
      map = readYamlFile(settingsFile);
    }
    catch (FileNotFoundException | NoSuchFileException e) {
      log.info("File not found " + settingsFile);
    }
    catch (IOException ex) {
      log.error("Failed to read file " + settingsFile, ex);
      return;
    }

    log.info("Applying changes from default '" + defaultFile + "' to '" + settingsFile + "'");
    if (map == null) {
      map = new HashMap<>();
    }
    //noinspection unchecked
    mergeMaps(defaultSettings, map);
    //noinspection unchecked
    saveYamlFile(map, settingsFile);
  }

  /**
   * Returns false when checkChanged is set and the settings report no change, or when the write
   * fails.
   */
  public static boolean saveSettings(@NotNull SettingsData settings,
                                     @NotNull Path settingsFile,
                                     boolean checkChanged) {
    final Map data = toMap(settings, checkChanged);
    if (data == null) {
      return false;
    }
    return saveYamlFile(data, settingsFile);
  }

  public static void writeSettings(@NotNull SettingsCollector writer, @NotNull Path file) {
    // The map is collected under the writer's lock so one consistent state is written; the writer
    // must also be a LockedSettings or the cast throws. Unlike saveSettings, this dumps straight
    // into the target file.
    final Map map = ((LockedSettings)writer).withLock(() -> collectMap(writer));
    Preconditions.checkNotNull(map);
    dumpYaml(map, file);
  }

  public static String toYaml(@NotNull YamlDocument document) {
    final DumpSettings settings = new DumpSettingsBuilder().build();
    final List<Object> events = new ArrayList<>();
    document.serializeInto(events);
    final StringWriter writer = new StringWriter(8 * 1024);
    try {
      YamlWriter outputWriter = new YamlWriter(writer);
      new Dump(settings).dump(events, outputWriter);
    }
    finally {
      writer.flush();
    }
    return writer.toString();
  }

  /**
   * The target is not touched until the full dump to a temp file has succeeded, and a failure
   * returns false instead of throwing.
   */
  private static boolean saveYamlFile(Map map, @NotNull Path file) {
    Path tempDest = null;
    try {
      log.info("Writing yml file: " + file);
      tempDest = Files.createTempFile(file.getParent(), null, null);
      dumpYaml(map, tempDest);
      FileUtils.moveFile(tempDest, file);
    }
    catch (IOException ex) {
      log.error("Writing settings failed " + file, ex);
      // The temp file of a failed dump or move is not left behind.
      if (tempDest != null) {
        tempDest.toFile().delete();
      }
      return false;
    }
    return true;
  }

  /**
   * Merges sets into old in place. A key prefixed with '-' first removes the old key, so {-a: {x:
   * 1}} replaces a's old map with a new one holding only x: 1 instead of merging into it. Maps
   * merge recursively, lists are merged as lists of maps, and any other value overwrites.
   */
  static private void mergeMaps(@NotNull Map sets, @NotNull Map old) {
    for (Map.Entry entry: (Set<Map.Entry>)sets.entrySet()) {
      String key = (String)entry.getKey();
      Object toValue = entry.getValue();

      if (key.startsWith("-")) {
        key = key.substring(1);
        old.remove(key);
      }

      Object fromValue = old.get(key);

      if (toValue instanceof Map) {
        if (!(fromValue instanceof Map)) {
          fromValue = new LinkedHashMap();
          old.put(key, fromValue);
        }
        //noinspection unchecked
        mergeMaps((Map)toValue, (Map)fromValue);
      }
      else if (toValue instanceof List) {
        // Elements on both sides are cast to Map, so lists reaching this branch must hold maps
        // only.
        if (!(fromValue instanceof List)) {
          fromValue = new ArrayList();
          old.put(key, fromValue);
        }
        List toList = (List)toValue;
        List fromList = (List)fromValue;

        // Remove old maps that are matching to new ones
        Iterator fromIter = fromList.iterator();
        // An old element is dropped if any new element matches it, e.g. new {name: x, __merge__:
        // delete} removes old {name: x, v: 1}, since only the new element's keys are compared.
        while (fromIter.hasNext()) {
          final Map oldMap = (Map)fromIter.next();
          boolean match = false;
          for (Map newMap : (List<Map>)toList) {
            if (mapMatches(newMap, oldMap)) {
              match = true;
              break;
            }
          }
          if (match) {
            fromIter.remove();
          }
        }

        // Insert new maps
        int index = 0;
        // New elements go to the front in their given order, ahead of the remaining old ones; a
        // delete marker only served to remove matches above and is not inserted.
        for (Map newMap : (List<Map>)toList) {
          Object merge = newMap.get("__merge__");
          if ("delete".equals(merge)) {
            continue;
          }
          // Any other __merge__ value also skips insertion, though matching old elements were
          // already removed.
          if (merge != null) {
            log.error("Unexpected __merge__ value '" + merge + "' ignored");
            continue;
          }

          //noinspection unchecked
          fromList.add(index, newMap);
          index++;
        }
      }
      else {
        old.put(key, toValue);
      }
    }
  }

  /**
   * True when every key of map except __merge__ has a matching value in candidate; extra keys in
   * candidate are ignored. Nested maps compare recursively and lists through listMatches.
   */
  private static boolean mapMatches(Map map, Map candidate) {
    for (String key : (Set<String>)map.keySet()) {
      if ("__merge__".equals(key)) {
        continue;
      }

      Object mapVal = map.get(key);
      Object candidateVal = candidate.get(key);
      if (mapVal instanceof Map) {
        //noinspection SimplifiableIfStatement
        if (!(candidateVal instanceof Map) || !mapMatches((Map)mapVal, (Map)candidateVal)) {
          return false;
        }
      }
      else if (mapVal instanceof List) {
        //noinspection SimplifiableIfStatement
        if (!(candidateVal instanceof List) || !listMatches((List)mapVal, (List)candidateVal)) {
          return false;
        }
      }
      else if (!Objects.equals(mapVal, candidateVal)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Lists match only when they have the same length and each pair of elements, taken in order,
   * matches by mapMatches; every element must be a map.
   */
  private static boolean listMatches(List list, List candidate) {
    Iterator mapIter = list.iterator();
    Iterator candidateIter = candidate.iterator();
    while (mapIter.hasNext()) {
      if (!candidateIter.hasNext()) {
        return false;
      }
      final Map mapElement = (Map)mapIter.next();
      final Map candidateElement = (Map)candidateIter.next();
      if (!mapMatches(mapElement, candidateElement)) {
        return false;
      }
    }
    //noinspection SimplifiableIfStatement
    if (candidateIter.hasNext()) {
      return false;
    }

    return true;
  }

  @Nullable
  private static Map readYamlFile(Path file) throws IOException {
    try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
      final LoadSettings settings = new LoadSettingsBuilder().build();
      final Load load = new Load(settings);
      Object loaded;
      try {
        loaded = load.loadFromReader(reader);
      }
      catch (YamlEngineException ex) {
        throw new IOException("Failed to read " + file, ex);
      }
      if (loaded == null) {
        return null;
      }
      if (!(loaded instanceof Map)) {
        throw new IOException("Unexpected file content " + loaded);
      }
      //noinspection unchecked
      return (Map)loaded;
    }
  }

  @SneakyThrows
  private static void dumpYaml(@NotNull Map map, @NotNull Path file) {
    try (BufferedWriter writer = Files.newBufferedWriter(file)) {
      final DumpSettings settings = new DumpSettingsBuilder().build();
      final YamlWriter outputWriter = new YamlWriter(writer);
      new Dump(settings).dump(map, outputWriter);
      // The failure recorded by YamlWriter is checked only after the dump and rethrown here.
      if (outputWriter.failure != null) {
        throw outputWriter.failure;
      }
    }
  }

  @Nullable
  private static Map toMap(@NotNull SettingsData settings, boolean checkChanged) {
    // The changed check and the collection run under one lock, so the saved map reflects the same
    // state that was checked.
    return settings.withLock(() -> {
      if (checkChanged && !settings.isChanged()) {
        return null;
      }
      return collectMap(settings);
    });
  }

  @NotNull
  private static Map collectMap(SettingsCollector writer) {
    Map map = new LinkedHashMap<>();
    writer.collectInto(map);
    return map;
  }
}
