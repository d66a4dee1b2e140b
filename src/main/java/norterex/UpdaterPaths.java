package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.miratra.sc.application.ApplicationPaths;

/**
 * Where updates live. The update cache ("updates-&lt;edition&gt;" in the data directory, or the setting
 * updater.directory) has "download": payloads named like "norterex.jar.2" and the control files
 * "&lt;build&gt;.control" of all major versions. An installation has lib/norterex.jar (application and
 * updater), jre/ and build.properties.
 */
public final class UpdaterPaths {
    private UpdaterPaths() {
    }

    public static File getUpdaterDirectory(String shortName, String edition) {
        final String custom = Settings.getString("updater.directory", null);
        return custom != null ? new File(custom) : new File(ApplicationPaths.getDefaultDataDirectory(), "updates-" + edition);
    }

    public static File getInstallationDirectory() {
        return ApplicationPaths.create(VersionInfo.getInstance().getVersion(), ApplicationPaths.getDefaultDataDirectory())
                .getApplicationRoot();
    }

    /** Only an installation that knows its build is updated, not a build from source. */
    public static boolean isAvailable() {
        try {
            readInstallationInfo(getInstallationDirectory());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static File getBuildDirectory(String shortName, String edition, String majorVersion) {
        return getSourceDirectory(shortName, edition);
    }

    /** The build's control file; it need not exist. */
    public static File findBuildFile(File buildDirectory, int build) {
        return new File(buildDirectory, build + ".control");
    }

    public static InstallationInfo readInstallationInfo(File installDirectory) throws IOException {
        return InstallationInfo.read(installDirectory);
    }

    public static InstallationInfo readBuildInfo(File installDirectory) throws IOException {
        return readInstallationInfo(installDirectory);
    }

    public static File getSourceDirectory(String shortName, String edition) {
        return new File(getUpdaterDirectory(shortName, edition), "download");
    }

    public static String getSourcePath(String shortName, String edition) {
        return getSourceDirectory(shortName, edition).getAbsolutePath();
    }

    /** A fresh copy of the system properties "smartboot.*", which tune the updater's class path. */
    public static Properties getUpdaterProperties() {
        final Properties properties = new Properties();
        System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith("smartboot."))
                .forEach(name -> properties.setProperty(name, System.getProperty(name)));
        return properties;
    }

    /**
     * The updater's class path: the payloads of lib/norterex.jar and of the jars in
     * smartboot.additionalJars (comma-separated; $G: SWT toolkit, $P: system.architecture).
     */
    public static Pair<String, List<File>> createBundle(File buildFile, File sourceDirectory, Properties properties)
            throws IOException {
        final ControlFile control = ControlFile.read(buildFile);
        final String arch = Platform.is64Bit() || Boolean.parseBoolean(properties.getProperty("smartboot.force64Bit"))
                ? (System.getProperty("os.arch").contains("aarch64") ? "aarch64" : "x86_64") : "x86";
        final List<String> names = new ArrayList<>(List.of(ProductInfo.getShortName() + ".jar"));
        for (String name : StringUtils.split(properties.getProperty("smartboot.additionalJars", ""), ",", false)) {
            names.add(name.replace("$G", Platform.isWindows() ? "win32" : Platform.isMacOs() ? "cocoa" : "gtk")
                    .replace("$P", (Platform.isWindows() ? "win32." : Platform.isMacOs() ? "macosx." : "linux.") + arch));
        }
        final List<File> files = new ArrayList<>();
        for (String name : names) {
            final ControlFileEntry entry = control.getEntry(FilePath.of("lib/" + name));
            final File file = entry != null ? new File(sourceDirectory, entry.getFileName()) : null;
            if (file == null || !file.isFile()) {
                throw new IOException("The updater file 'lib/" + name + "' of the build is missing.");
            }
            files.add(file);
        }
        return new Pair<>(names.get(0), files);
    }
}
