/*
 * Carries out the Unix side of an installation update. It checks that each payload the control
 * file names exists, unpacks the JRE with tar, and writes a shell script that runs java and
 * records a failure. That script is started either directly with /bin/sh or through pkexec. Both
 * routes share start, which lets the script keep running but fails fast on an early non-zero exit.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Linux and other Unix systems: a .tar.gz JRE, a shell launcher, elevation by pkexec. */
class DefaultUpdatePlatform implements UpdatePlatform {
    @Override
    public FilePath getBundledJre() {
        return FilePath.of("jre");
    }

    @Override
    public File createJreTempFile(File dir) throws IOException {
        return FileUtils.createTempFile("sy-jre", ".tar.gz", dir);
    }

    @Override
    public void extractArchive(File archiveFile, File outputDir, TaskRunner taskRunner) throws ArchiveException {
        ArchiveUtils.extract(List.of("tar", "-xzf", archiveFile.getPath(), "-C", outputDir.getPath()), taskRunner);
    }

    /** Every payload the control file names must be there. */
    @Override
    public void onPrepare(ControlFile controlFile, File javaDirectory, File sourceDirectory) throws IOException {
        for (ControlFileEntry entry : controlFile.getEntries()) {
            // Entries with no payload, such as files inside the JRE archive, are skipped; the
            // first missing payload fails the preparation.
            if (entry.getValue() != null && !new File(sourceDirectory, entry.getValue()).isFile()) {
                throw new IOException("The update file '" + entry.getValue() + "' is missing in " + sourceDirectory);
            }
        }
    }

    @Override
    public File writeLauncherScript(String javaArgs, File launcherExe, File applicationBundle, File jreDirectory,
                                    File tempDirectory, File statusFile, File logFile, File sentinelFile,
                                    File selfDestructMarkerFile) throws IOException {
        final File script = FileUtils.createTempFile("sy-launcher", ".sh", tempDirectory);
        // The script deletes the self-destruct marker, then runs java with stdout and stderr in
        // the log. If java fails and the sentinel file exists, it writes "java,<exit
        // code>,elevated|direct,<build>" to the status file and exits 1. A null launcherExe
        // selects "elevated", and the debug.launcher.javaExecutable setting can replace
        // jre/bin/java.
        Files.writeString(script.toPath(), "rm -f " + quote(selfDestructMarkerFile) + "\n"
                + quote(new File(Settings.getString("debug.launcher.javaExecutable", jreDirectory + "/bin/java")))
                + " " + javaArgs + " > " + quote(logFile) + " 2>&1 || {\n"
                + "  rc=$?; [ -f " + quote(sentinelFile) + " ] && echo \"java,$rc,"
                + (launcherExe == null ? "elevated" : "direct") + "," + UpdaterLog.getBuild() + "\" > " + quote(statusFile)
                + "\n  exit 1\n}\n");
        return script;
    }

    /** Arguments as passed: script, java, installation, updater folder, failure, out and err files, ... */
    @Override
    public void runElevated(File script, File javaFile, File installDirectory, File updaterDirectory, File failureFile,
                            File outFile, File errFile, File scriptStartedFile, File javaStartedFile,
                            ControlFile controlFile, File sourceDirectory) throws IOException, InterruptedException {
        start(elevate(script), updaterDirectory, outFile, errFile);
    }

    @Override
    public void runShellExecute(File script, File javaFile, File installDirectory, File updaterDirectory,
                                File failureFile, File outFile, File errFile, File scriptStartedFile,
                                File javaStartedFile, ControlFile controlFile, File sourceDirectory)
            throws IOException, InterruptedException {
        start(List.of("/bin/sh", script.getPath()), updaterDirectory, outFile, errFile);
    }

    List<String> elevate(File script) {
        // Not private or static, so a subclass can change the elevation command; the script is
        // passed by its absolute path.
        return List.of("pkexec", "/bin/sh", script.getAbsolutePath());
    }

    /** The script outlives us; a non-zero exit within 2 s (e.g. refused elevation) fails the launch. */
    private static void start(List<String> command, File directory, File outFile, File errFile)
            throws IOException, InterruptedException {
        InstallationUpdater.logCommandLine(String.join(" ", command));
        final Process process = new ProcessBuilder(command).directory(directory).redirectOutput(outFile)
                .redirectError(errFile).start();
        // waitFor returns false if the process is still running after 2 s, which counts as
        // success. Only an exit within that window with a non-zero code throws, quoting the error
        // file and naming /bin/sh or pkexec.
        if (process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() != 0) {
            throw new LauncherException(command.get(0) + " exited with " + process.exitValue() + ": "
                    + Files.readString(errFile.toPath()), command.get(0));
        }
    }

    private static String quote(File file) {
        // Wraps the path in single quotes for sh and writes each embedded quote as '\'' (close,
        // escaped quote, reopen); e.g. /tmp/a'b becomes '/tmp/a'\''b'.
        return "'" + file.getAbsolutePath().replace("'", "'\\''") + "'";
    }
}
