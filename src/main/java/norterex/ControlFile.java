/*
 * Parses the text once into header keys and an ordered map of entries, and the getters answer from
 * those maps. A typed getter throws IOException when its key is absent or malformed, so a damaged
 * file fails where it is used. read checks the build at once, so every file it returns has an
 * integer build.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Describes a build in lines "key=value": version, build, releaseDate (yyyy-MM-dd), java32/java64
 * (the java executable, relative to the installation unless it starts with "/"), and per file of
 * the installation "entry=path" or "entry=path|payload", e.g. "entry=lib/norterex.jar|norterex.jar.2",
 * "entry=jre|jre.tar.gz.2" (the JRE archive), "entry=jre/bin/java" (in that archive).
 */
public final class ControlFile {
    private final Map<String, String> header = new HashMap<>();
    private final Map<FilePath, ControlFileEntry> entries = new LinkedHashMap<>();

    public static ControlFile read(InputStream in) throws IOException {
        final ControlFile file = new ControlFile();
        // Lines are split on '\n' only; a '\r' left by CRLF endings is removed by the trims below,
        // and a line holding just '\r' counts as blank.
        for (String line : new String(in.readAllBytes(), "UTF-8").split("\n")) {
            final int eq = line.indexOf('=');
            // value is computed before the checks; for a line without '=' eq is -1 and value is
            // the whole trimmed line, which is then skipped or rejected.
            final String value = line.substring(eq + 1).trim();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            } else if (eq <= 0) {
                throw new IOException("Invalid control file line: " + line);
            } else if (line.startsWith("entry=")) {
                // For "entry=lib/norterex.jar|norterex.jar.2" the path is "lib/norterex.jar" and
                // the payload "norterex.jar.2"; "entry=jre/bin/java" has no bar and a null
                // payload.
                final int bar = value.indexOf('|');
                final FilePath path = FilePath.of(bar < 0 ? value : value.substring(0, bar));
                file.entries.put(path, new ControlFileEntry(path, bar < 0 ? null : value.substring(bar + 1)));
            } else {
                file.header.put(line.substring(0, eq).trim(), value);
            }
        }
        // Makes read throw IOException when build is missing or not an integer.
        file.getBuild(); // without a build it is damaged
        return file;
    }

    public static ControlFile read(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return read(in);
        }
    }

    public int getBuild() throws IOException {
        try {
            return Integer.parseInt(require("build"));
        } catch (NumberFormatException e) {
            throw new IOException("Invalid build in control file", e);
        }
    }

    /** "1" for version "1.1.0". */
    public String getMajorVersion() throws IOException {
        return require("version").split("\\.", 2)[0];
    }

    @Nullable
    public Date getReleaseDate() throws IOException {
        try {
            final String date = header.get("releaseDate");
            // The date is taken as midnight UTC; a missing key gives null, and a malformed date
            // becomes an IOException.
            return date == null ? null : Date.from(LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant());
        } catch (RuntimeException e) {
            throw new IOException("Invalid release date in control file", e);
        }
    }

    public String getPath32() throws IOException {
        return require("java32");
    }

    public String getPath64() throws IOException {
        return require("java64");
    }

    public Collection<ControlFileEntry> getEntries() {
        return entries.values();
    }

    @Nullable
    public ControlFileEntry getEntry(FilePath path) {
        return entries.get(path);
    }

    @Nullable
    public ControlFileEntry findEntry(FilePath path) {
        return getEntry(path);
    }

    private String require(String key) throws IOException {
        if (!header.containsKey(key)) {
            throw new IOException("The control file has no '" + key + "'.");
        }
        return header.get(key);
    }
}
