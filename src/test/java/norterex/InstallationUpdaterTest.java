/*
 * Runs the install path of the updater against a temporary install folder. setUp points the
 * updater cache and app root at temporary paths and writes build 1 with an old readme; tearDown
 * clears those properties. installsPendingUpdate packs the compiled classes into a jar and writes
 * a control file for build 2 that replaces the jar and the readme. It then lets
 * InstallationUpdater launch the updater and polls for a success marker. Finally it checks the new
 * files, the build number, the log and the cleanup. The second test checks that a missing control
 * file is reported as a damaged installation.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import com.miratra.norterex.NorteRexUpdater;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Installs a pending update on this system (Linux), through the updater program in its own JVM. */
class InstallationUpdaterTest {
    @TempDir
    Path tmp;
    private File install;

    @BeforeEach
    void setUp() throws Exception {
        ProductInfo.init("NorteRex", "NorteRex", "", "", "", "");
        UpdaterSetup.init(VersionInfo.getInstance(), LogChannels.get("norterex.update"), NorteRexUpdater.class.getName());
        install = tmp.resolve("install").toFile();
        System.setProperty("updater.directory", tmp.resolve("cache").toString());
        System.setProperty("norterex.appRoot", install.getPath());
        System.setProperty("smartboot.additionalJars", ""); // the updater needs no SWT
        Files.createDirectories(install.toPath());
        // Build 1 is the starting point that the update to build 2 is checked against.
        Files.writeString(install.toPath().resolve("build.properties"), "build=1\n");
        Files.writeString(install.toPath().resolve("readme.txt"), "old");
    }

    @AfterEach
    void tearDown() {
        Stream.of("updater.directory", "norterex.appRoot", "smartboot.additionalJars").forEach(System::clearProperty);
        ErrorReporter.setEnabled(true);
    }

    @Test
    void installsPendingUpdate() throws Exception {
        final Path download = new UpdaterSettings().getDownloadLocation().toPath();
        Files.createDirectories(download);
        // The updater classes come from this test run's class output, so the jar written next
        // holds whatever was just compiled.
        final Path classes = Path.of(NorteRexUpdater.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(download.resolve("norterex.jar.2")));
             Stream<Path> files = Files.walk(classes)) {
            // Entry names are relative to the class root, which keeps the package folders intact
            // inside the jar.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                jar.putNextEntry(new JarEntry(classes.relativize(file).toString()));
                Files.copy(file, jar);
            }
        }
        Files.writeString(download.resolve("readme.txt.2"), "new");
        // The control file keeps the running major version with minor 9, and each entry line maps
        // an installed path to a downloaded file with a .2 suffix.
        final String major = VersionInfo.getInstance().getVersion().split("\\.")[0];
        Files.writeString(download.resolve("2.control"), "version=" + major + ".9\nbuild=2\njava32=jre/bin/java\n"
                + "java64=jre/bin/java\nentry=lib/norterex.jar|norterex.jar.2\nentry=readme.txt|readme.txt.2\n");

        final UpdateStatus.Pending pending = new UpdateStatus(download.toFile(), () -> null).getPending();
        final boolean[] shutDown = {false};
        // True means the update was started, and the shut-down callback must not have been called.
        assertTrue(new InstallationUpdater(task -> new Thread(task).start()).runUpgradeIfAvailable(
                new UpdateSource(download.toFile(), pending.info()), () -> shutDown[0] = true,
                new InstallationBuild(1, major), pending.license(), Assertions::fail));
        assertFalse(shutDown[0]);

        final File updaterDirectory = Updater.getLogDirectory(Updater.getUpdaterDirectory());
        // Polls every 100 ms for at most 600 rounds, about one minute, until the updater writes
        // its success marker.
        for (int i = 0; i < 600 && !new File(updaterDirectory, "sy-success").isFile(); i++) {
            Thread.sleep(100);
        }
        assertEquals("new", Files.readString(install.toPath().resolve("readme.txt")));
        assertEquals(2, UpdaterPaths.readBuildInfo(install).getBuild());
        final File log = tmp.resolve("updater-log.txt").toFile();
        assertEquals(Boolean.TRUE, Updater.readUpdateResult(log, updaterDirectory));
        assertTrue(Files.readString(log.toPath()).contains("Installing readme.txt"));
        // The updater's working directory must be gone once it has finished.
        assertFalse(updaterDirectory.exists(), "cleaned up");
    }

    @Test
    void missingControlFileIsDamagedInstall() {
        // No control file for build 2 exists in the cache here, so the install is reported as
        // damaged.
        final DamagedInstallException e = assertThrows(DamagedInstallException.class,
                () -> new InstallationUpdater(Runnable::run).updateInstallation(install, 2, "1", new ProgressDialog("t")));
        assertEquals("Installation damaged.", e.getMessage());
    }
}
