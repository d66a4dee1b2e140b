package com.miratra.sc.application;

import java.io.File;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Where the application keeps its files: the per-user data directory, the per-version settings
 * root inside it, and the installation with its shipped defaults.
 */
public final class ApplicationPaths {
    private static final Pattern MAJOR_MINOR = Pattern.compile("^(\\d+)(?:\\.(\\d+))?");

    private final File appDataDir;
    private final File settingsRoot;
    private final File applicationRoot;

    private ApplicationPaths(@NotNull File appDataDir, @NotNull File settingsRoot, @NotNull File applicationRoot) {
        this.appDataDir = appDataDir;
        this.settingsRoot = settingsRoot;
        this.applicationRoot = applicationRoot;
    }

    /**
     * Read from user.home on every call, so tests and tries can point it at a temporary folder.
     */
    @NotNull
    public static File getDefaultDataDirectory() {
        return new File(System.getProperty("user.home"), ".norterex");
    }

    /**
     * The settings root is "v" plus major.minor of the version (1.0.0 gives v1.0). The prefix keeps
     * it apart from the legacy directories ("18.2" ... "3") that the first start imports from, so a
     * fresh root can never be taken for a legacy one.
     */
    @NotNull
    public static ApplicationPaths create(@NotNull String version, @NotNull File appDataDir) {
        final Matcher matcher = MAJOR_MINOR.matcher(version);
        final String name = matcher.find()
            ? matcher.group(1) + "." + (matcher.group(2) != null ? matcher.group(2) : "0")
            : version.replaceAll("[^A-Za-z0-9._-]", "_");
        final File dataDir = appDataDir.getAbsoluteFile();
        return new ApplicationPaths(dataDir, new File(dataDir, "v" + name), findApplicationRoot());
    }

    @NotNull
    public File getSettingsRoot() {
        return settingsRoot;
    }

    /**
     * The default settings files and norterex.properties shipped with the installation.
     */
    @NotNull
    public File getDefaultsRoot() {
        return new File(applicationRoot, "defaults");
    }

    /**
     * The per-user directory shared by all versions (trigger files are dropped here).
     */
    @NotNull
    public File getAppDirectory() {
        return appDataDir;
    }

    @NotNull
    public File getApplicationRoot() {
        return applicationRoot;
    }

    /**
     * Legacy settings live in the default data directory, so only a settings root there imports
     * them; a data directory elsewhere starts clean.
     */
    public boolean isImportAllowed() {
        return appDataDir.equals(getDefaultDataDirectory().getAbsoluteFile());
    }

    /**
     * The installation folder: the system property norterex.appRoot if set, else the folder holding
     * the running classes (target/classes) or jar; when that folder is "target" (Maven build) or
     * "lib" (installed jars) its parent is taken, so the repository or installation folder results.
     */
    @NotNull
    private static File findApplicationRoot() {
        final String property = System.getProperty("norterex.appRoot");
        if (property != null) {
            return new File(property).getAbsoluteFile();
        }
        try {
            final File code = new File(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File dir = code.getAbsoluteFile().getParentFile();
            if (dir.getName().equals("target") || dir.getName().equals("lib")) {
                dir = dir.getParentFile();
            }
            return dir;
        }
        catch (URISyntaxException | RuntimeException ex) {
            return new File(System.getProperty("user.dir")).getAbsoluteFile();
        }
    }
}
