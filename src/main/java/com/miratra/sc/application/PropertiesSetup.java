/*
 * Reads the application properties file from the defaults root and then the settings root into one
 * Properties and hands the result to AppProperties. It also names the JVM options file under the
 * settings root. A missing or unreadable file is skipped, so load() always reaches
 * AppProperties.load. The UiProperties instance is made once and returned as is.
 */
package com.miratra.sc.application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import norterex.AppProperties;
import norterex.LogChannels;
import norterex.UiProperties;
import org.jetbrains.annotations.NotNull;

/**
 * The application properties file, read from the defaults root and then from the settings root,
 * and the JVM options file the launcher reads.
 */
public final class PropertiesSetup {
    private final ApplicationPaths paths;
    private final String propsFileName;
    private final String vmOptionsFileName;
    private final UiProperties uiProperties = new UiProperties();

    public PropertiesSetup(@NotNull ApplicationPaths paths, @NotNull String propsFileName,
                           @NotNull String vmOptionsFileName) {
        this.paths = paths;
        this.propsFileName = propsFileName;
        this.vmOptionsFileName = vmOptionsFileName;
    }

    @NotNull
    public File getVmOptionsFile() {
        // Resolved under the settings root alone, not the defaults root.
        return new File(paths.getSettingsRoot(), vmOptionsFileName);
    }

    /**
     * The user's file overrides the shipped one; system properties override both (AppProperties).
     */
    public void load() {
        final Properties properties = new Properties();
        read(new File(paths.getDefaultsRoot(), propsFileName), properties);
        // The second read overwrites keys from the first; e.g. a key set in both files keeps the
        // settings root's value.
        read(new File(paths.getSettingsRoot(), propsFileName), properties);
        AppProperties.load(properties);
    }

    @NotNull
    public UiProperties getUiProperties() {
        return uiProperties;
    }

    private static void read(@NotNull File file, @NotNull Properties properties) {
        // Absent files, or directories of that name, are skipped silently, so a fresh install with
        // no user file still loads.
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            properties.load(in);
        }
        catch (IOException ex) {
            // A read failure is only logged, so load() goes on with the next file.
            LogChannels.get("norterex.system").warn("Could not read " + file, ex);
        }
    }
}
