package norterex;

import java.io.File;
import java.io.IOException;

/**
 * The system's steps of an installation update: the bundled JRE, and the launcher script that runs
 * the updater (directly or elevated). The script deletes selfDestructMarkerFile, and when java fails
 * while sentinelFile exists writes "java,&lt;exit code&gt;,direct|elevated,&lt;build&gt;" to statusFile.
 */
public interface UpdatePlatform {
    /** The JRE's folder in the installation; its control-file entry names the JRE archive. */
    FilePath getBundledJre();

    File createJreTempFile(File dir) throws IOException;

    void extractArchive(File archiveFile, File outputDir, TaskRunner taskRunner) throws ArchiveException;

    void onPrepare(ControlFile controlFile, File javaDirectory, File sourceDirectory) throws IOException;

    File writeLauncherScript(String javaArgs, File launcherExe, File applicationBundle, File jreDirectory,
                             File tempDirectory, File statusFile, File logFile, File sentinelFile,
                             File selfDestructMarkerFile) throws IOException;

    void runElevated(File batFile, File projectDirectory, File sourceDirectory, File tempDirectory, File lockFile,
                     File lockFileContent, File sentinelFile, File selfDestructMarkerFile, File expectedWrittenFile,
                     ControlFile controlFile, File jreDirectory) throws IOException, InterruptedException;

    void runShellExecute(File batFile, File projectDirectory, File sourceDirectory, File tempDirectory, File lockFile,
                         File lockFileContent, File sentinelFile, File selfDestructMarkerFile, File expectedWrittenFile,
                         ControlFile controlFile, File jreDirectory) throws IOException, InterruptedException;

    /** This system's platform; the updater program unpacks the JRE with it. */
    static UpdatePlatform create() {
        return Platform.isWindows() ? new WindowsLauncherHelper()
                : Platform.isMacOs() ? new DmgUpdatePlatform() : new DefaultUpdatePlatform();
    }
}
