/*
 * The Windows side of UpdatePlatform for the updater. writeLauncherScript produces the batch file
 * that runElevated and runShellExecute then start through the ShellExecute binding matching
 * Platform.is64Bit. runElevated runs it as the argument of a copied elevate.exe, and
 * runShellExecute runs it directly. The script deletes the self-destruct marker, runs Java with
 * all output sent to the log, and on a nonzero exit writes a status line only while the sentinel
 * file exists. Archive extraction hands ArchiveUtils the archive path with x and -o arguments.
 */
package norterex;

import com.miratra.q.swt.win.ShellExecute32;
import com.miratra.q.swt.win.ShellExecute64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WindowsLauncherHelper implements UpdatePlatform {

  @Override
  @NotNull
  public FilePath getBundledJre() {
    return FilePath.of("jre");
  }

  @Override
  public File createJreTempFile(@NotNull File dir) throws IOException {
    return FileUtils.createTempFile("sy-jre", ".exe", dir);
  }

  @Override
  public void extractArchive(@NotNull File archiveFile,
                             @NotNull File outputDir,
                             @NotNull TaskRunner taskRunner) throws ArchiveException {
    // The output directory is joined to -o with no space, e.g. -oC:\out.
    ArchiveUtils.extract(Arrays.asList(
        archiveFile.getAbsolutePath(),
        "x",
        "-o" + outputDir.getAbsolutePath()),
        taskRunner);
  }

  /**
   * Nothing needs preparing on this platform.
   */
  @Override
  public void onPrepare(@NotNull ControlFile controlFile,
                        @NotNull File javaDirectory,
                        @NotNull File sourceDirectory) {
  }

  @Override
  @NotNull
  public File writeLauncherScript(@NotNull String javaArgs,
                                  @Nullable File launcherExe,
                                  @NotNull File applicationBundle,
                                  @NotNull File jreDirectory,
                                  @NotNull File tempDirectory,
                                  @NotNull File statusFile,
                                  @NotNull File logFile,
                                  File sentinelFile, 
                                  File selfDestructMarkerFile) throws IOException {
    // A null launcherExe marks the elevated path; this only changes the word written into the
    // status line.
    boolean elevated = launcherExe == null;

    File batFile = FileUtils.createTempFile("sy-launcher", ".bat", tempDirectory);
    try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(batFile), StandardCharsets.UTF_8))) {
      // The script is written as UTF-8, so code page 65001 is set when the arguments or any of
      // these paths need it.
      if (FileUtils.needsUtf8(javaArgs)
          || launcherExe != null && FileUtils.needsUtf8(launcherExe.getPath())
          || FileUtils.needsUtf8(applicationBundle.getPath())
          || FileUtils.needsUtf8(jreDirectory.getPath())
          || FileUtils.needsUtf8(tempDirectory.getPath())) {
        writer.println("CHCP 65001");
      }
      writer.println("DEL \"" + selfDestructMarkerFile.getAbsolutePath() + "\"");
      // The debug.launcher.javaExecutable setting overrides the bundled jre\bin\java.exe; stdout
      // and stderr both go to the log file.
      writer.println("\"" + Settings.getString("debug.launcher.javaExecutable", new File(jreDirectory, "bin/java.exe").getAbsolutePath()) + "\" " + javaArgs + " > \"" + logFile.getAbsolutePath() + "\" 2>&1");
      // On a nonzero exit the status file gets a line like java,1,direct,<build>, but only if the
      // sentinel file still exists, and the script exits with 1.
      writer.println("IF NOT %errorlevel% == 0 (");
      writer.println("  IF EXIST \"" + sentinelFile.getAbsolutePath() + "\" (");
      writer.println("    ECHO java,%errorlevel%," + (elevated ? "elevated" : "direct") + "," + UpdaterLog.getBuild() + " > \"" + statusFile.getAbsolutePath() + "\"");
      writer.println("  )");
      writer.println("  EXIT /B 1");
      writer.println(")");
      writer.println("EXIT /B 0");
    }
    return batFile;
  }

  @Override
  public void runElevated(@NotNull File batFile,
                          @NotNull File projectDirectory,
                          @NotNull File sourceDirectory,
                          @NotNull File tempDirectory,
                          @NotNull File lockFile,
                          File lockFileContent, 
                          File sentinelFile, 
                          File selfDestructMarkerFile, 
                          File expectedWrittenFile, 
                          ControlFile controlFile, 
                          File jreDirectory) throws IOException {
    // elevate.exe comes from the control file entry, resolved against jreDirectory, when that
    // entry has a value; otherwise from bin/elevate.exe in the source directory, whose absence is
    // a fatal, non-retryable damaged install.
    File elevate;
    ControlFileEntry elevateEntry = controlFile.getEntry(FilePath.of("bin/elevate.exe"));
    if (elevateEntry != null && elevateEntry.getValue() != null) {
      elevate = new File(jreDirectory, Preconditions.checkNotNull(elevateEntry.getValue()));
    }
    else {
      elevate = new File(sourceDirectory, FilePath.of("bin/elevate.exe").getRelativePath());
      if (!elevate.isFile()) {
        throw new DamagedInstallException(
            "Installation source damaged.",
            "elevate.exe not found",
            "Could not find 'bin/elevate.exe'-entry in control file.",
            null,
            false,
            true
        );
      }
    }

    // Copy elevate.exe into the temp directory under the updater's file prefix
    File dstElevate = new File(tempDirectory, InstallationUpdater.getUpdaterFilePrefix() + ".exe");
    // An existing file under the plain prefix name is not overwritten; a uniquely named temp file
    // is used instead.
    if (dstElevate.isFile()) {
      dstElevate = FileUtils.createTempFile(InstallationUpdater.getUpdaterFilePrefix(), ".exe", tempDirectory);
    }
    FileUtils.copyFile(elevate, dstElevate);

    final String elevatePath = dstElevate.getAbsolutePath();
    String arg = batFile.getAbsolutePath();
    // A path with spaces is quoted so elevate.exe receives it as one argument.
    if (arg.indexOf(' ') >= 0) {
      arg = '"' + arg + '"';
    }
    final String workingDir = tempDirectory.getAbsolutePath();
    UpdaterLog.getLogger().info("Executing (ShellExecute) [" + workingDir + "] " + elevatePath + " " + arg);
    InstallationUpdater.logCommandLine(elevatePath);

    boolean success;
    if (Platform.is64Bit()) {
      success = ShellExecute64.shellExecute(elevatePath, arg, workingDir);
    }
    else {
      success = ShellExecute32.shellExecute(elevatePath, arg, workingDir);
    }
    // ShellExecute reporting failure is turned into UpdaterRestartException for the caller.
    if (!success) {
      throw new UpdaterRestartException();
    }
  }

  @Override
  public void runShellExecute(@NotNull File batFile,
                              @NotNull File projectDirectory,
                              @NotNull File sourceDirectory,
                              @NotNull File tempDirectory,
                              @NotNull File lockFile,
                              File lockFileContent, 
                              File sentinelFile, 
                              File selfDestructMarkerFile, 
                              File expectedWrittenFile, 
                              ControlFile controlFile, 
                              File jreDirectory) throws UpdaterRestartException {
    // Here the quoted batch path itself is the program run, with empty parameters, in the temp
    // directory.
    String arg = batFile.getAbsolutePath();
    if (arg.indexOf(' ') >= 0) {
      arg = '"' + arg + '"';
    }
    final String workingDir = tempDirectory.getAbsolutePath();
    UpdaterLog.getLogger().info("Executing (ShellExecute) [" + workingDir + "] " + arg);

    boolean success;
    if (Platform.is64Bit()) {
      success = ShellExecute64.shellExecute(arg, "", workingDir);
    }
    else {
      success = ShellExecute32.shellExecute(arg, "", workingDir);
    }
    if (!success) {
      throw new UpdaterRestartException();
    }
  }
}
