package com.miratra.norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFileAttributes;

import norterex.ArchiveException;
import norterex.ControlFile;
import norterex.ControlFileEntry;
import norterex.FileOps;
import norterex.FileUtils;
import norterex.InstallationInfo;
import norterex.InstallationUpdater;
import norterex.LogChannel;
import norterex.LogChannels;
import norterex.LogThreshold;
import norterex.Platform;
import norterex.ProductInfo;
import norterex.Sleeper;
import norterex.StreamLogAppender;
import norterex.UpdatePlatform;
import norterex.UpdaterPaths;
import norterex.UpdaterSetup;
import norterex.VersionInfo;

/**
 * The updater program, run in its own JVM by the launcher script. Arguments: installation, build,
 * log file, update cache, java-started marker; payloads in -Dsmartboot.sourceDirectory. It puts the
 * build's files into the installation and leaves "sy-success" or a failure report, and its log
 * "sy-log.txt", in the updater folder for the application's next start.
 */
public final class NorteRexUpdater
{
    private NorteRexUpdater()
    {
    }

    public static void main(String[] args) throws IOException
    {
        ProductInfo.init("NorteRex", "NorteRex", "", "", "", "");
        final File installDirectory = new File(args[0]);
        final File updaterDirectory = InstallationUpdater.getUpdaterDirectory(new File(args[3]));
        final PrintStream logStream = new PrintStream(new FileOutputStream(args[2], true), true);
        LogChannels.getOutput().addAppender(new StreamLogAppender(logStream, LogThreshold.INFO));
        final LogChannel log = LogChannels.get("norterex.update");
        UpdaterSetup.init(VersionInfo.getInstance(), log, NorteRexUpdater.class.getName());
        FileUtils.delete(new File(args[4])); // java runs: from here on failures are reported here
        boolean success = false;
        try
        {
            InstallationUpdater.prepareUpgrade(installDirectory, ProductInfo.getDisplayName());
            install(installDirectory, Integer.parseInt(args[1]), new File(System.getProperty("smartboot.sourceDirectory")), log);
            success = true;
        }
        catch (IOException | ArchiveException | RuntimeException ex)
        {
            log.error("Update failed", ex);
            InstallationUpdater.writeFailureFile(String.valueOf(ex.getMessage()), updaterDirectory, ex);
        }
        logStream.close();
        FileUtils.moveFile(new File(args[2]).toPath(), new File(updaterDirectory, "sy-log.txt").toPath());
        if (!success)
        {
            System.exit(1);
        }
        InstallationUpdater.markSuccess(updaterDirectory);
        if (Boolean.getBoolean("smartgit.updater.restartApplication"))
        {
            new ProcessBuilder(new File(installDirectory, "bin/" + ProductInfo.getShortName() + (Platform.isWindows() ? ".exe" : ""))
                .getPath()).directory(installDirectory).start();
        }
    }

    private static void install(File installDirectory, int build, File sourceDirectory, LogChannel log)
        throws IOException, ArchiveException
    {
        final UpdatePlatform platform = UpdatePlatform.create();
        final PosixFileAttributes owner = Platform.isWindows() ? null
            : Files.readAttributes(installDirectory.toPath(), PosixFileAttributes.class);
        for (ControlFileEntry entry : ControlFile.read(UpdaterPaths.findBuildFile(sourceDirectory, build)).getEntries())
        {
            if (entry.getValue() == null)
            {
                continue; // comes out of the JRE archive
            }
            final File payload = new File(sourceDirectory, entry.getValue());
            final File target = new File(installDirectory, entry.getPath().getPath());
            log.info("Installing " + entry.getPath());
            final File fresh;
            if (entry.getPath().equals(platform.getBundledJre()))
            {
                fresh = new File(target.getPath() + ".new"); // unpacked beside the old JRE, then swapped in
                FileUtils.deleteQuietly(fresh);
                FileUtils.createDirectories(fresh);
                platform.extractArchive(payload, fresh, task -> new Thread(task).start());
                retry(() -> FileOps.deleteRecursively(target));
            }
            else
            {
                FileUtils.createDirectories(target.getParentFile());
                fresh = FileUtils.createTempFile("sy-update", ".tmp", target.getParentFile());
                FileUtils.copyFile(payload, fresh);
                fresh.setExecutable(target.canExecute());
            }
            retry(() -> FileUtils.moveFile(fresh.toPath(), target.toPath()));
        }
        InstallationInfo.write(installDirectory, build); // last: only a complete installation claims the build
        if (owner != null && "root".equals(System.getProperty("user.name")))
        {
            // an elevated run gives the files back to the installation's owner
            InstallationUpdater.setOwnerAndGroup(installDirectory, owner.owner(), owner.group(), true);
        }
    }

    private interface IoAction
    {
        void run() throws IOException;
    }

    /** Files may stay locked a while by the application that shuts down (Windows). */
    private static void retry(IoAction action) throws IOException
    {
        for (int seconds = 0; ; seconds++)
        {
            try
            {
                action.run();
                return;
            }
            catch (IOException ex)
            {
                if (seconds >= 60)
                {
                    throw ex;
                }
                Sleeper.sleep(1.0);
            }
        }
    }
}
