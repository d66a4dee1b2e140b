/*
 * Prepares and launches an external updater process that replaces an installed build with a newer
 * one from a local build cache, and cleans up after that process on a later start.
 * runUpgradeIfAvailable and the task from createInstallationUpdateTask both end in
 * updateInstallation, which calls performUpdate. performUpdate checks that the install can be
 * written, reads the installation info and the new build's control file, stages a JRE and the
 * updater jars in an updater directory, then has the platform helper write and run a launcher
 * script, elevated when needed. Runs share state through fixed file names: "sy-failed" is created
 * before launch and replaced by "sy-success" in markSuccess, and non-empty "sy-failure-*" files
 * carry error text that processFailureFiles reports. cleanUpDirectory later reads those flags and
 * removes the staged files.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import com.miratra.sc.application.ApplicationSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstallationUpdater {

	private static final Logger logger = LogFactory.getLogger("sc.updateCheck");

	/**
	 * Public dialog title; createInstallationUpdateTask passes it to ProgressTask and to every
	 * message it shows.
	 */
	public static final String installationUpdateTitle = ProductInfo.getDisplayName() + " Installation Update";

	/**
	 * Lower-cased short product name plus "-updater"; cleanUpDirectory deletes any file whose name
	 * starts with it.
	 */
	private static final String updaterFilePrefix = ProductInfo.getShortName().toLowerCase() + "-updater";

	/**
	 * Read once when the class loads. When true, logCommand writes command lines and the launcher
	 * thread in performUpdate waits 3600 instead of 5 before releasing the latch.
	 */
	private static final boolean showConfirmationBeforeExec =
			Settings.getBoolean("installation.update.showConfirmationBeforeExec", Defaults.SHOW_CONFIRMATION);
	/**
	 * ORed with the result of requiresElevation in performUpdate, so it can force the elevated
	 * launch path but never suppress it.
	 */
	private static final boolean forceElevation = Settings.getBoolean("installation.update.forceElevation", false);

	/**
	 * When non-null, this path replaces whatever install directory is passed to
	 * updateInstallation.
	 */
	private static final String customPath =
			StringUtils.normalize(Settings.getString("installation.update.customPath", null));

	/**
	 * Runs the launcher on a separate thread in performUpdate and is handed to ProgressTask and
	 * platform.extractArchive.
	 */
	private final TaskRunner taskRunner;
	/**
	 * Chosen once in the constructor from the OS; it supplies the bundled JRE entry, archive
	 * extraction, the launcher script and the process start.
	 */
	private final UpdatePlatform platform;

	/**
	 * Returns null when the directory does not exist, FALSE if a "sy-failed" flag was found, TRUE
	 * if only "sy-success" was found, and null if neither was. Along the way it copies
	 * "sy-log.txt" into logDirectory, removes extracted "sy-jre*" and "swt.tmp*" trees, and
	 * deletes other staged files.
	 */
	public static @Nullable Boolean cleanUpDirectory(File logDirectory, File directory) {
		if (!directory.isDirectory()) {
			return null;
		}
		// Failure files are reported first, because the generic "sy-" branch below would otherwise
		// delete them unread.
		processFailureFiles(directory);

		Boolean success = null;
		for (File file : FileUtils.listFiles(directory)) {
			String name = file.getName();

			// Because the test is a post-decrement against zero, values 10 down to 0 all pass,
			// giving up to 11 retries with a one-second pause each; the first log line shows 9
			// left.
			int waitSeconds = 10;
			while (true) {
				try {
					if (file.isDirectory()) {
						if (name.startsWith("sy-jre")) {
							UpdaterLog.getLogger().info("Cleaning up " + file);
							deleteInstallationFiles(file);
						} else if (name.startsWith("swt.tmp")) {
							UpdaterLog.getLogger().info("Cleaning up " + file);
							deleteSwtLibraries(file);
						}
					} else if (file.isFile()) {
						// "sy-failed" always sets FALSE. "sy-success" counts only while nothing
						// has been set yet, so when "sy-failed" is listed first, the success file
						// drops through to the "sy-" branch and is deleted there. Either order
						// ends with FALSE.
						if (name.equals("sy-failed")) {
							// marked as failed
							success = Boolean.FALSE;
							FileUtils.delete(file);
						} else if (name.equals("sy-success") && success == null) {
							// marked as successful
							success = Boolean.TRUE;
							FileUtils.delete(file);
						} else if (name.equals("sy-log.txt")) {
							UpdaterLog.getLogger().info("Copying updater log " + file + " to " + logDirectory);
							// The log is copied before it is deleted so the updater's output
							// survives in the application's log directory.
							FileUtils.copyFile(file, logDirectory);
							FileUtils.delete(file);
						} else if (name.startsWith("sy-") || name.startsWith(InstallationUpdater.getUpdaterFilePrefix())
								|| name.startsWith("sy-updater")) {
							UpdaterLog.getLogger().info("Cleaning up " + file);
							// files may be locked by updater process that has not terminated, yet
							FileUtils.delete(file);
						}
					}
					// One pass without an IOException ends the retry loop for this file, including
					// files that match no branch and are left alone.
					break;
				} catch (IOException e) {
					if (waitSeconds-- >= 0) {
						// wait and try again - updater may still be running
						UpdaterLog.getLogger().info(
								"Waiting for updater process to shutdown (" + waitSeconds + " seconds left)");
						Sleeper.sleep(1.0);
					} else {
						UpdaterLog.getLogger().warn(e.getMessage(), e);
						break;
					}
				}
			}
		}
		// Only an empty directory can be removed, and a failed delete is ignored.
		if (FileUtils.listFiles(directory).isEmpty()) {
			// try to delete directory, but don't shout if it fails
			directory.delete();
		}

		return success;
	}

	public static File getUpdaterDirectory(File cacheDirectory) {
		return new File(cacheDirectory, "updater");
	}

	/**
	 * Writes a one-line "UPDATER2:" header followed by a full error report, and returns the file.
	 * On IOException it logs the error and returns null, so callers must allow for null.
	 */
	public static @Nullable File writeFailureFile(@NotNull String message, @NotNull File updaterDirectory, @Nullable Throwable e) {
		try {
			// The "sy-failure-" prefix is what processFailureFiles looks for on its next pass over
			// this directory.
			File failureFile = FileUtils.createTempFile("sy-failure-", "", updaterDirectory);
			// The two replace calls keep the header on one line: "a\r\nb" becomes "a\n\nb" and
			// then "a  b".
			try (Writer w = new OutputStreamWriter(new FileOutputStream(failureFile), StandardCharsets.UTF_8)) {
				// add UPDATER prefix so it can be detected when processing failure files
				w.write("UPDATER2: "
						+ message.replace('\r', '\n').replace('\n', ' ') + "; "
						+ "build=" + UpdaterLog.getBuild() + "\n");
				// The report follows the header in the same UTF-8 stream, so processFailureFiles
				// later reads it as one message and adds no "<unknown>" header.
				ErrorReporter.writeReport(
						new DamagedInstallException(message, message, "", e, false, true),
						w, null, UpdaterLog.getLogger());
			}
			return failureFile;
		} catch (IOException e2) {
			UpdaterLog.getLogger().error(e2.getMessage(), e2);
			return null;
		}
	}

	/**
	 * Applies owner and group to target and, for a directory, to everything beneath it.
	 * requiresElevation calls it with ignoreErrors false, so a denied change shows up as an
	 * IOException.
	 */
	public static void setOwnerAndGroup(File target, UserPrincipal owner, GroupPrincipal group, boolean ignoreErrors) throws IOException {
		UpdaterLog.getLogger().info("Setting owner=" + owner.getName() + " and group=" + group.getName() + " to " + target);
		List<File> subFiles = new ArrayList<>();
		subFiles.add(target);
		if (target.isDirectory()) {
			// The recursive listing makes ownership cover the whole tree, not just the top entry.
			subFiles.addAll(FileUtils.listRecursive(target, true));
		}
		for (File subFile : subFiles) {
			UpdaterLog.getLogger().info(" to file '" + subFile + "'");
			try {
				PosixFileAttributeView view = Files.getFileAttributeView(subFile.toPath(), PosixFileAttributeView.class);
				view.setOwner(owner);
				view.setGroup(group);
			} catch (IOException e) {
				// With ignoreErrors, each failing file is logged and the loop goes on. Without it,
				// the first failure aborts, and files processed before it keep their new
				// ownership.
				if (!ignoreErrors) {
					throw e;
				}
				UpdaterLog.getLogger().warn(e.getMessage());
			}
		}
	}

	/**
	 * Does nothing if the updater directory is absent. Otherwise it swaps the failure flag that
	 * prepareUpdaterDirectory created for the success flag that cleanUpDirectory reads.
	 */
	public static void markSuccess(File updaterDirectory) throws IOException {
		if (!updaterDirectory.isDirectory()) {
			return;
		}

		// mark as successful (also removes failed-flag)
		FileUtils.delete(new File(updaterDirectory, "sy-failed"));
		// createNewFile only returns false when the flag already exists, so calling this twice is
		// harmless.
		new File(updaterDirectory, "sy-success").createNewFile();
	}

	/**
	 * One-shot test: it reports whether performUpdate left the Windows elevation marker and
	 * deletes the marker, so a second call returns false.
	 */
	public static boolean consumeElevationCheck(File cacheDirectory) {
		File checkFile = new File(getUpdaterDirectory(cacheDirectory), "sy-check-elevation");
		boolean result = checkFile.isFile();
		if (result) {
			FileUtils.delete(checkFile);
		}
		return result;
	}

	/**
	 * Same checks as checkUpgradeRequirements, but a failure is passed to logUpgradeFailure before
	 * it is rethrown.
	 */
	public static void prepareUpgrade(@NotNull File installDirectory, @NotNull String productName)
			throws DamagedInstallException {
		try {
			checkUpgradeRequirements(installDirectory, productName);
		} catch (DamagedInstallException e) {
			logUpgradeFailure(e);
			throw e;
		}
	}

	/**
	 * Rejects 32-bit systems outright, then requires that the install directory not sit on a
	 * read-only file store.
	 */
	public static void checkUpgradeRequirements(@NotNull File installDirectory, @NotNull String productName)
			throws DamagedInstallException {
		if (Platform.is32Bit()) {
			// 32 bit upgrades not supported
			throw new DamagedInstallException("Upgrades on 32-bit systems are not supported.",
					"32-bit system",
					"You may try a manual upgrade or continue using the current " + productName + " version.",
					null, false, true);
		}
		checkFileSystemWritable(installDirectory, productName);
	}

	/**
	 * The "updater.directory" setting, when present, wins over the path derived from the product
	 * short name and edition.
	 */
	public static @NotNull File getDefaultUpdaterDirectory() {
		String value = Settings.getString("updater.directory", null);
		if (value != null) {
			return new File(value);
		}

		return UpdaterPaths.getUpdaterDirectory(ProductInfo.getShortName(), ProductInfo.getEdition());
	}

	/**
	 * The platform helper is fixed here for the object's lifetime.
	 */
	public InstallationUpdater(@NotNull TaskRunner taskRunner) {
		this.taskRunner = taskRunner;
		if (Platform.isWindows()) {
			this.platform = new WindowsLauncherHelper();
		} else if (Platform.isMacOs()) {
			this.platform = new DmgUpdatePlatform();
		} else {
			this.platform = new DefaultUpdatePlatform();
		}
	}

	/**
	 * Entry point for an update. It must run off the UI thread because performUpdate blocks until
	 * the launcher thread has started the updater and waited.
	 */
	public void updateInstallation(@NotNull File installDirectory,
								   int build,
								   String majorVersion,
								   @NotNull ProgressDialog progress)
			throws DamagedInstallException {
		ThreadChecker.assertNotUiThread();
		// customPath overrides the caller's directory before any check runs.
		if (customPath != null) {
			installDirectory = new File(customPath);
		}
		try {
			performUpdate(installDirectory, build, majorVersion, progress);
		} catch (UpdaterRestartException e) {
			throw e;
		} catch (DamagedInstallException e) {
			logUpgradeFailure(e);
			throw e;
		}
	}

	/**
	 * Runs upgrade, if available.
	 */
	public boolean runUpgradeIfAvailable(@NotNull UpdateSource updateSource,
										 @NotNull Runnable shutdown,
										 @NotNull InstallationBuild installedBuild,
										 @NotNull License license,
										 @NotNull ErrorHandler errorHandler) {
		ThreadChecker.assertNotUiThread();

		// Returns true only through updateSource.runUpdate. Every earlier check that rejects the
		// update returns false.
		int installedBuildNumber = installedBuild.getBuildNumber();

		DownloadedUpdate updateInfo = updateSource.getUpdateInfo();
		if (updateInfo == null) {
			return false;
		}
		Integer buildNumber = updateInfo.getBuild();

		// With forceUpdate off, installed build 100 and offered build 100 stop here, while 101
		// continues. A null build also stops here unless forceUpdate is set.
		if (!UpdateSource.forceUpdate && (buildNumber == null || buildNumber <= installedBuildNumber)) {
			// installation is up-to-date or update could not be determined
			return false;
		}

		// A licence that disallows an update released on this date cancels the source as well, not
		// just this call.
		if (!LicenseChecker.isUpgradeAllowed(license, updateInfo.getReleaseDate())) {
			logger.error("License does not allow upgrade. Cancelling upgrade now.");
			updateSource.cancel();
			return false;
		}

		// UpdateLicenseCheck receives this updater and the error handler, and its check can still
		// veto the update.
		UpdateLicenseCheck licenseCheck = new UpdateLicenseCheck(this, updateInfo, buildNumber, errorHandler);
		if (!licenseCheck.check()) {
			return false;
		}

		// runUpdate calls back with a release-notes URL, major version and build. The callback
		// runs a ProgressTask that installs from the current installation directory.
		return updateSource.runUpdate((releaseNotesUrl, majorVersion, build) -> ThreadChecker.run(() -> {
			ProgressTask.run((progress, ctx) -> {
				File installDirectory = UpdaterPaths.getInstallationDirectory();
				try {
					updateInstallation(installDirectory, build, majorVersion, progress);
				} catch (UpdaterRestartException e) {
					// trigger application shutdown
					shutdown.run();
				} catch (DamagedInstallException e) {
					// Retryable failures are logged at info level and shown as resume info; all
					// others are logged as errors and shown as a resume failure.
					if (e.isRetryable()) {
						UpdaterLog.getLogger().info(e.getMessage());
						UpdateMessages.showResumeInfo("scUpdateInstallationResumeInfo", ProgressContext.current(), e.getMessage(), e.getDetails(), true, errorHandler);
					} else {
						UpdaterLog.getLogger().error(e.getMessage(), e);
						UpdateMessages.showResumeFailure("scUpdateInstallationResumeFailure", ProgressContext.current(), e.getMessage(), e.getDetails(), true, errorHandler);
					}
					// Both failure paths mark the source failed and then shut the application
					// down, just as a restart does.
					updateSource.markFailed();
					shutdown.run();
				}
				return null;
			}, taskRunner, ProgressContext.current(), false, true, errorHandler);
		}));
	}

	/**
	 * Returns null when UpdaterPaths reports no update cache. Otherwise it returns a task whose
	 * ProgressTask body yields either null, meaning nothing to show, or a callback that takes
	 * doNotShutdown and displays a message.
	 */
	public @Nullable Runnable createInstallationUpdateTask(InstallationBuild installedBuild,
														   ErrorHandler errorHandler) {
		if (!UpdaterPaths.isAvailable()) {
			return null;
		}
		return () -> ProgressTask.run((progress, ctx) -> {
			progress.setText(Translator.translate("Preparing installation update"));
			File buildDirectory = UpdaterPaths.getBuildDirectory(ProductInfo.getShortName(), ProductInfo.getEdition(),
					installedBuild.getMajorVersion());
			int build = installedBuild.getBuildNumber();
			// The build file is looked up for the installed build's own major version and number.
			File buildFile = UpdaterPaths.findBuildFile(buildDirectory, build);
			if (buildFile != null && buildFile.isFile()) {
				try {
					updateInstallation(UpdaterPaths.getInstallationDirectory(), build, installedBuild.getMajorVersion(), progress);
					return null;
				} catch (UpdaterRestartException e) {
					// A restart request is only logged here, and no dialog is returned.
					UpdaterLog.getLogger().info(e.getMessage());
					return null;
				} catch (DamagedInstallException e) {
					UpdaterLog.getLogger().error(e.getMessage(), e);
					// The callback captures the exception and picks the manual-info or
					// manual-failure message according to isRetryable.
					return doNotShutdown -> {
						if (e.isRetryable()) {
							UpdateMessages.showManualInfo("scUpdateInstallationUpdateManuallyInfo", installationUpdateTitle, e.getMessage(), e.getDetails(), true, doNotShutdown);
						} else {
							UpdateMessages.showManualFailure("scUpdateInstallationUpdateManuallyFailure", installationUpdateTitle, e.getMessage(), e.getDetails(), true, doNotShutdown);
						}
					};
				}
			}
			// Reached when the cache holds no file for the build, so the user is told no newer
			// build is cached.
			return doNotShutdown -> UpdateMessages.showNotPossible(
					"scUpdateInstallationUpdateNotPossible", installationUpdateTitle, "Updating installation not possible.",
					"The local 'update-cache' does not contain any (newer) builds.", true, doNotShutdown);
		}, taskRunner, installationUpdateTitle, false, false, errorHandler);
	}

	/**
	 * Stages everything the external updater needs and launches it, turning each failure into a
	 * DamagedInstallException whose flags decide how it is reported. The order matters: the
	 * failure flag is created before any file is launched, and the JRE is staged before the
	 * launcher script that points at it is written.
	 */
	private void performUpdate(@NotNull File installDirectory,
							   int build,
							   @NotNull String majorVersion,
							   @NotNull ProgressDialog progress)
			throws DamagedInstallException {
		UpdaterLog.getLogger().info("updating '" + installDirectory.getAbsolutePath() + "' to build " + build
				+ ", major version " + majorVersion);

		checkUpgradeRequirements(installDirectory, ProductInfo.getDisplayName());

		File buildDirectory = UpdaterPaths.getBuildDirectory(ProductInfo.getShortName(), ProductInfo.getEdition(), majorVersion);
		File buildFile = UpdaterPaths.findBuildFile(buildDirectory, build);

		InstallationInfo installationInfo;
		ControlFile newControlFile;
		try {
			// Any IOException while reading the current installation info or the new control file
			// is reported as a damaged installation.
			installationInfo = UpdaterPaths.readInstallationInfo(installDirectory);

			try (FileInputStream inputStream = new FileInputStream(buildFile)) {
				newControlFile = ControlFile.read(inputStream);
			}
		} catch (IOException e) {
			throw new DamagedInstallException(
					"Installation damaged.", "damaged",
					e.getMessage(), e, false, true);
		}
		int installedBuild = installationInfo.getBuild();

		// Installed 120 and requested 120 throw here, and so does installed 121, unless
		// forceUpdate is set.
		if (installedBuild >= build && !UpdateSource.forceUpdate) {
			// This case differs from every other failure in performUpdate only in its first
			// boolean flag, which is true here.
			throw new DamagedInstallException("Installation is already up-to-date.",
					"up-to-date", "The installation at '" + installDirectory.getAbsolutePath()
					+ "' is already at build #" + installedBuild + ".",
					null, true, true);
		}

		// The source directory holds the archives that control-file entries name, including the
		// JRE archive.
		File sourceDirectory = UpdaterPaths.getSourceDirectory(ProductInfo.getShortName(), ProductInfo.getEdition());

		File defaultUpdaterDirectory = getDefaultUpdaterDirectory();
		File updaterDirectory = InstallationUpdater.getUpdaterDirectory(defaultUpdaterDirectory);

		// From this point "sy-failed" exists, so a crash anywhere later leaves cleanUpDirectory
		// reporting FALSE.
		InstallationUpdater.prepareUpdaterDirectory(updaterDirectory);

		File jreDirectory = new File(System.getProperty("java.home"));
		// When java.home lies inside the install tree, the running JRE would be replaced by the
		// update, so a separate copy is extracted for the updater to run on.
		if (InstallationUpdater.isJreInInstallation(jreDirectory, installDirectory)) {
			ControlFileEntry jreControlEntry = newControlFile.findEntry(platform.getBundledJre());
			if (jreControlEntry == null) {
				throw new DamagedInstallException("Installation source damaged.",
						"jre not found", "Could not find 'jre'-entry in control file.",
						null, false, true);
			}

			try {
				// copy JRE to updater directory
				File jreUpdaterFile = platform.createJreTempFile(updaterDirectory);

				String jreFileName = jreControlEntry.getFileName();
				File jreFile = new File(sourceDirectory, jreFileName);
				if (!jreFile.isFile()) {
					throw new DamagedInstallException(
							"Installation source damaged.",
							"jre file not found: " + jreFileName, "Could not find '" + jreFile + "'.",
							null, false, true);
				}
				FileUtils.copy(jreFile, jreUpdaterFile);

				// extract JRE
				jreDirectory = FileUtils.createTempFile("sy-jre", "", updaterDirectory);
				FileUtils.delete(jreDirectory);
				FileUtils.createDirectories(jreDirectory);
				// The control file copied into the extracted JRE next is what
				// deleteInstallationFiles reads to know which files to remove.
				platform.extractArchive(jreUpdaterFile, jreDirectory, taskRunner);

				// copy new control file to JRE
				FileUtils.copy(buildFile, new File(jreDirectory, "sy-control"));
			} catch (IOException | ArchiveException e) {
				throw new DamagedInstallException(
						"Runtime environment creation failed.",
						"jre extraction failed", e.getMessage(),
						e, false, true);
			}
		}

		try {
			// Platform-specific extra staging from the new control file and the source directory;
			// an IOException here fails the update.
			platform.onPrepare(newControlFile, updaterDirectory, sourceDirectory);
		} catch (IOException e) {
			throw new DamagedInstallException(
					"Failed to prepare further files.",
					"further files failed", e.getMessage(),
					e, false, true);
		}

		try {
			// create log file
			File handleFile = FileUtils.createTempFile("sy-handle", "", updaterDirectory);
			if (!handleFile.isFile()) {
				throw new DamagedInstallException(
						"Could not create handle '" + handleFile.getAbsolutePath() + "'.",
						"handle file creation failed", "Make sure that the permissions are correct.",
						null, false, true);
			}

			// The failure file must start empty, so any content found later came from the
			// launcher; it is handed to writeLauncherScript.
			File failureFile = FileUtils.createTempFile("sy-failure-", "", updaterDirectory);
			if (!failureFile.isFile() || failureFile.length() != 0L) {
				throw new DamagedInstallException(
						"Could not create failure file '" + failureFile.getAbsolutePath() + "'.",
						"failure file creation failed", "Make sure that the permissions are correct.",
						null, false, true);
			}

			// This output file also uses the "sy-failure-" prefix, so processFailureFiles reports
			// its contents whenever it is non-empty.
			File stdOutFile = FileUtils.createTempFile("sy-failure-", "", updaterDirectory);
			if (!stdOutFile.isFile() || stdOutFile.length() != 0L) {
				throw new DamagedInstallException(
						"Could not create failure file '" + stdOutFile.getAbsolutePath() + "'.",
						"failure file creation failed", "Make sure that the permissions are correct.",
						null, false, true);
			}

			Properties updaterProperties = UpdaterPaths.getUpdaterProperties();
			// The default is added only when the updater properties lack the key, so an existing
			// value is kept.
			if (!updaterProperties.containsKey("smartboot.additionalJars")) {
				updaterProperties.put("smartboot.additionalJars", "org.eclipse.swt.$G.$P.jar");
			}
			// Forces 64-bit only when the 32-bit path contains "32" and the 64-bit path lacks
			// "64".
			if (newControlFile.getPath32().contains("32") && !newControlFile.getPath64().contains("64")) {
				// ensure 64-bit JRE is used
				updaterProperties.put("smartboot.force64Bit", "true");
			}
			// The second element of the bundle is the list of files to stage; each becomes part of
			// the updater class path.
			Pair<String, List<File>> bundle = UpdaterPaths.createBundle(buildFile, sourceDirectory, updaterProperties);

			// copy all files to updater directory
			StringBuilder classPathBuilder = new StringBuilder();
			for (File file : bundle.getSecond()) {
				// A name such as "core.jar.17" splits into three parts with "jar" second, so it is
				// staged as "sy-core.jar"; names without that shape keep their full name.
				List<String> parts = StringUtils.split(file.getName(), ".", false);
				String sourceName = file.getName();
				if (parts.size() >= 3 && parts.get(1).equals("jar")) {
					sourceName = parts.get(0) + "." + parts.get(1);
				}
				File targetFile = new File(updaterDirectory, "sy-" + sourceName);
				FileUtils.copy(file, targetFile);

				// Entries are joined with the platform path separator and no trailing separator.
				if (classPathBuilder.length() > 0) {
					classPathBuilder.append(File.pathSeparatorChar);
				}
				classPathBuilder.append(targetFile.getAbsolutePath());
			}
			String classPath = classPathBuilder.toString();

			// These files, created up front in the updater directory, are passed to the platform
			// launcher to receive console, output and error streams and to signal that the script
			// and Java have started.
			File consoleFile = FileUtils.createTempFile("sy-out.", ".txt", updaterDirectory);
			File stdOutFile2 = FileUtils.createTempFile("sy-out2.", ".txt", updaterDirectory);
			File stdErrFile = FileUtils.createTempFile("sy-err.", ".txt", updaterDirectory);
			File javaStartedFile = FileUtils.createTempFile("sy-javaSemaphore.", ".txt", updaterDirectory);
			if (!javaStartedFile.isFile()) {
				throw new DamagedInstallException(
						"Could not create semaphore-file '" + javaStartedFile + "'.",
						"java-semaphore file could not be created.", "Make sure that the permissions are correct.",
						null, false, true);
			}
			File scriptStartedFile = FileUtils.createTempFile("sy-scriptSemaphore.", ".txt", updaterDirectory);
			if (!scriptStartedFile.isFile()) {
				throw new DamagedInstallException(
						"Could not create semaphore-file '" + scriptStartedFile + "'.",
						"script-semaphore file could not be created.",
						"Make sure that the permissions are correct.",
						null, false, true);
			}

			// The control file holds one Java path per architecture. A relative value such as
			// "jre/bin/java" becomes "<install>/jre/bin/java", and a value starting with "/" is
			// appended as it is.
			String java = Platform.is64Bit() ? newControlFile.getPath64() : newControlFile.getPath32();
			File javaFile = new File(installDirectory.getAbsolutePath() + (java.startsWith("/") ? "" : "/") + java);

			boolean requiresElevation = InstallationUpdater.requiresElevation(installDirectory) || forceElevation;
			UpdaterLog.getLogger().info("elevation required: " + requiresElevation);

			if (Platform.isWindows()) {
				if (requiresElevation) {
					// On Windows this marker is later read and removed by consumeElevationCheck.
					new File(updaterDirectory, "sy-check-elevation").createNewFile();
				}
			}

			// create launcher script that calls updater (or java and updater) and writes output to files
			String updaterArguments = buildUpdaterArguments(installDirectory, build,
					handleFile, classPath, UpdaterLog.getJvmArgs(), defaultUpdaterDirectory, javaStartedFile);
			// An elevated launch passes no Java file to the script writer, while a normal launch
			// passes the installed Java.
			File launcherScript = platform.writeLauncherScript(updaterArguments,
					requiresElevation ? null : javaFile,
					installDirectory, jreDirectory, updaterDirectory, failureFile,
					consoleFile, javaStartedFile, scriptStartedFile);

			progress.setText(Translator.translate("Waiting for updater-process to start up"));
			UpdaterLog.getLogger().info("starting updater " + launcherScript);

			// The latch makes the calling thread wait until the launcher thread has started the
			// process and slept.
			CountdownLatch launcherStarted = new CountdownLatch(false);
			// A one-element array lets the lambda hand its exception back; access to it is
			// synchronized on the array itself.
			IOException[] launcherException = new IOException[1];

			taskRunner.run(() -> {
				try {
					if (requiresElevation) {
						platform.runElevated(launcherScript,
								javaFile,
								installDirectory,
								updaterDirectory,
								stdOutFile,
								stdOutFile2, stdErrFile,
								scriptStartedFile, javaStartedFile, newControlFile, sourceDirectory);
					} else {
						platform.runShellExecute(launcherScript,
								javaFile, installDirectory, updaterDirectory,
								stdOutFile, stdOutFile2, stdErrFile,
								scriptStartedFile, javaStartedFile,
								newControlFile, sourceDirectory);
					}
					// The pause gives the updater time to start before control returns: 5
					// normally, or 3600 when confirmation is on.
					Sleeper.sleep(showConfirmationBeforeExec ? 3600.0 : 5.0);
				} catch (InterruptedException e) {
					synchronized (launcherException) {
						launcherException[0] = new IOException(e);
					}
				} catch (IOException e) {
					synchronized (launcherException) {
						launcherException[0] = e;
					}
				} finally {
					// Counting down in finally releases await even when the launch throws a
					// runtime exception.
					launcherStarted.countDown();
				}
			});
			launcherStarted.await();
			// Failure text written during the wait is reported before this method decides its
			// outcome.
			InstallationUpdater.processFailureFiles(updaterDirectory);

			// Rethrowing on the caller's thread lets the IOException catch below turn it into
			// "Launching updater failed".
			if (launcherException[0] != null) {
				throw launcherException[0];
			}
		} catch (UpdaterRestartException e) {
			// restarting
			new File(updaterDirectory, "sy-failed").delete();
			UpdaterLog.getLogger().info(e.getMessage(), e);
			throw e;
		} catch (DamagedInstallException e) {
			UpdaterLog.getLogger().info(e.getDetailedMessage(), e);
			throw e;
		} catch (LauncherException e) {
			UpdaterLog.getLogger().info(e.getMessage(), e);
			// The LauncherException's own source becomes the short source text of the resulting
			// error.
			throw new DamagedInstallException(
					"Launching updater failed.", e.getSource(), e.getMessage(),
					e, false, true);
		} catch (IOException e) {
			// This also catches the IOException that requiresElevation throws for a root install
			// directory.
			UpdaterLog.getLogger().error(e.getMessage(), e);
			throw new DamagedInstallException(
					"Launching updater failed.",
					"launcher preparations/execution failed", e.getMessage(),
					e, false, true);
		}
	}

	/**
	 * Returns normally for a Windows drive root, a writable store, or a store lookup that fails on
	 * Windows. A read-only store, or a failed lookup on other systems, throws.
	 */
	private static void checkFileSystemWritable(@NotNull File installDirectory, @NotNull String productName)
			throws DamagedInstallException {
		if (Platform.isWindows() && installDirectory.getParentFile() == null) {
			// installed to disk root
			return;
		}

		try {
			FileStore fs = Files.getFileStore(installDirectory.toPath());
			// A writable store is the normal case and ends the check.
			if (!fs.isReadOnly()) {
				return;
			}
		} catch (IOException e) {
			if (Platform.isWindows()) {
				// just try
				UpdaterLog.getLogger().info(e.getMessage(), e);
				return;
			}
			throw new DamagedInstallException(
					e.getMessage(),
					"check for read-only file system failed", "", e, false, true);
		}

		final String hint;
		final String description;
		// On macOS a read-only store is explained as a launch from a DMG; other systems get a
		// general read-only message.
		if (Platform.isMacOs()) {
			hint = "Automatic upgrade won't work when " + productName + " is launched from a DMG file.";
			description = "Please ensure to move the " + productName + ".app to a directory with write-access, and launch "
					+ productName + " from there.";
		} else {
			hint = "Automatic upgrade won't work when " + productName + " is launched from a read-only file system.";
			description = "Please ensure to install or copy " + productName
					+ " to a directory with write-access, and launch " + productName + " from there.";
		}
		throw new DamagedInstallException(hint, "read-only file system",
				description, null, false, true);
	}

	/**
	 * Only failures that are both non-retryable and fatal are sent to the error handler, prefixed
	 * with "UPDATER2:" and the source version.
	 */
	private static void logUpgradeFailure(DamagedInstallException e) {
		if (e.isRetryable()) {
			return;
		}
		if (!e.isFatal()) {
			return;
		}

		ErrorReporter.setEnabled(false);
		ErrorReporter.getHandler()
				.report("UPDATER2: " + e.getSourceVersion() + "\n", e);
	}

	/**
	 * Creates the directory and the "sy-failed" flag together; markSuccess or a restart later
	 * removes the flag.
	 */
	private static void prepareUpdaterDirectory(File updaterDirectory) throws DamagedInstallException {
		try {
			FileUtils.createDirectories(updaterDirectory);

			// create failure flag here: if it still exists on next startup, updater failed
			new File(updaterDirectory, "sy-failed").createNewFile();
		} catch (IOException e) {
			throw new DamagedInstallException(
					"Could not create updater-directory", "creating updater-directory failed",
					e.getMessage(), e, false, true);
		}
	}

	/**
	 * Walks the ancestors of java.home and compares each to the install directory with
	 * File.equals, which compares path strings. Both paths therefore need the same form, and
	 * java.home equal to the install directory itself returns false.
	 */
	private static boolean isJreInInstallation(File jreDirectory,
											   File installDirectory) {
		UpdaterLog.getLogger().info(
				"Checking whether JRE '" + jreDirectory + "' is contained in installation '"
						+ installDirectory + "'.");

		File parent = jreDirectory.getParentFile();
		while (parent != null) {
			if (Objects.equals(parent, installDirectory)) {
				// java.home is inside installation directory, need to extract JRE
				return true;
			}
			parent = parent.getParentFile();
		}
		return false;
	}

	/**
	 * Reports each non-empty "sy-failure-" file and deletes all of them. An IOException on one
	 * file is logged and the loop goes on to the next.
	 */
	private static void processFailureFiles(@NotNull File updaterDirectory) {
		for (File file : FileUtils.listFiles(updaterDirectory)) {
			String name = file.getName();
			try {
				if (file.isFile() && name.startsWith("sy-failure-")) {
					UpdaterLog.getLogger().info("Processing failure '" + file + "'.");

					// Empty files are deleted without a report, which is how the unused failure
					// files pre-created in performUpdate disappear.
					if (file.length() > 0L) {
						String message;
						try (FileInputStream inputStream = new FileInputStream(file)) {
							message = new String(FileUtils.readAll(inputStream), StandardCharsets.UTF_8);
						}
						UpdaterLog.getLogger().warn(message);

						ErrorReporter.setEnabled(false);
						// Text without the "UPDATER" marker gets a "UPDATER2: <unknown>" header
						// line so every report has the same first line.
						ErrorReporter.getHandler().reportText((!message.startsWith("UPDATER") ? "UPDATER2: <unknown>\n" : "")
										+ message,
								-1, null, -1L, null);
					}

					FileUtils.delete(file);
				}
			} catch (IOException e) {
				UpdaterLog.getLogger().warn(e.getMessage(), e);
			}
		}
	}

	/**
	 * Elevation is needed when a file cannot be created in the install's parent directory or, off
	 * Windows, cannot be given the install's owner and group. A root install directory throws
	 * before the try, so the error reaches the caller.
	 */
	private static boolean requiresElevation(File installDirectory) throws IOException {
		File installParent = installDirectory.getParentFile();
		if (installParent == null) {
			throw new IOException("Can't upgrade installation at file system root '" + installDirectory + "'.");
		}
		try {
			// The test file is created in the parent directory, not in the install directory
			// itself.
			final File tempFile = FileUtils.createTempFile("norterex-updater", "tmp", installParent);
			if (!tempFile.exists()) {
				return true;
			}
			try {
				if (!Platform.isWindows()) {
					// check whether the owner could be changed as well
					PosixFileAttributes attr = Files.readAttributes(installDirectory.toPath(), PosixFileAttributes.class);
					// Passing false for ignoreErrors makes a denied owner change throw, which the
					// catch below turns into true.
					setOwnerAndGroup(tempFile, attr.owner(), attr.group(), false);
				}
				return false;
			} finally {
				// The probe file is always removed, whether the ownership test passes or throws.
				FileUtils.deleteQuietly(tempFile);
			}
		} catch (IOException e) {
			UpdaterLog.getLogger().info("Elevation required: " + e.getMessage());
			// no write permissions
			return true;
		}
	}

	/**
	 * Removes the files of an extracted JRE using the "sy-control" file copied into it. Without
	 * that file it only logs and leaves the directory.
	 */
	private static void deleteInstallationFiles(File directory) throws IOException {
		File controlFile = new File(directory, "sy-control");
		if (!controlFile.isFile()) {
			UpdaterLog.getLogger().warn(directory + " contains no control-file.");
			return;
		}

		ControlFile control;
		try (FileInputStream inputStream = new FileInputStream(controlFile)) {
			control = ControlFile.read(inputStream);
		}

		// "jre" for all apart from macOS "Contents/Resources/jre"
		FilePath jreRootPath = FilePath.of(Platform.isMacOs() ? "Contents/Resources/jre" : "jre");
		// An entry "jre/bin/java" (or "Contents/Resources/jre/bin/java" on macOS) maps to
		// "bin/java" under the extracted directory. Entries where relativeTo yields null or an
		// empty path are skipped.
		for (ControlFileEntry entry : control.getEntries()) {
			FilePath relativePath = entry.getPath().relativeTo(jreRootPath);
			if (relativePath == null || relativePath.isEmpty()) {
				continue;
			}

			File file = new File(directory, relativePath.getPath());
			try {
				if (false) {
					throw (IOException) null;
				}
				FileUtils.delete(file);
			} catch (IOException e) {
				UpdaterLog.getLogger().warn("Failed to delete " + file, e);
			}
		}

		// delete directories, deepest first
		List<File> allFiles = FileUtils.listFilesToDepth(directory, Integer.MAX_VALUE);
		// Sorting and then reversing puts "a/b" before "a", because a path sorts before its
		// extensions, so children are tried before their parents.
		Collections.sort(allFiles);
		Collections.reverse(allFiles);
		// File.delete fails silently on a non-empty directory, so only directories that are
		// already empty go away.
		for (File dir : allFiles) {
			if (dir.isDirectory()) {
				dir.delete();
			}
		}

		// delete control file and directory, if all files were deleted
		List<File> remainingFiles = FileUtils.listFilesToDepth(directory, Integer.MAX_VALUE);
		// The control file and the directory are removed only when the control file is the single
		// entry left.
		if (remainingFiles.size() == 1 && remainingFiles.get(0).equals(controlFile)) {
			controlFile.delete();
			directory.delete();
		}
	}

	/**
	 * Deletes the SWT native libraries for the current OS anywhere under the directory, then tries
	 * to remove the directory, which only works if it is empty.
	 */
	private static void deleteSwtLibraries(File directory) {
		// delete SWT libraries
		for (File file : FileUtils.listFilesToDepth(directory, Integer.MAX_VALUE)) {
			if (Platform.isWindows()
					? file.getName().startsWith("swt-") && file.getName().endsWith(".dll")
					: Platform.isMacOs() ? file.getName().startsWith("libswt-") && file.getName().endsWith(".jnilib") :
					// delete "libswt-*" that end with ".so"
					file.getName().startsWith("libswt-") && file.getName().endsWith(".so")) {
				FileUtils.delete(file);
			}
		}
		directory.delete();
	}

	/**
	 * Builds one argument string: -classpath "cp" -Dsmartboot.sourceDirectory="src", the settings
	 * property only if set, the restart flag on Windows, the JVM arguments, then five positional
	 * updater values.
	 */
	private static String buildUpdaterArguments(@NotNull File installDirectory,
												int build,
												@NotNull File log,
												@NotNull String updaterClassPath,
												@NotNull String jvmArguments,
												@NotNull File cacheDirectory,
												File startedFile) {
		StringBuilder result = new StringBuilder();

		// jvm arguments and updater arguments
		result.append("-classpath");
		result.append(" ");
		result.append("\"");
		result.append(updaterClassPath);
		result.append("\"");

		result.append(" ");
		result.append("-D");
		result.append("smartboot.sourceDirectory");
		result.append("=");
		result.append("\"");
		result.append(UpdaterPaths.getSourcePath(ProductInfo.getShortName(), ProductInfo.getEdition()));
		result.append("\"");

		// pass the application's settings property, if set
		String propertyName = ApplicationSettings.getSettingKey();
		String propertyValue = Settings.getValue(propertyName);
		// Only a property with a value is forwarded, quoted like the source directory.
		if (propertyValue != null) {
			result.append(" ");
			result.append("-D");
			result.append(propertyName);
			result.append("=");
			result.append("\"");
			result.append(propertyValue);
			result.append("\"");
		}

		// flag for the updater to restart the application
		if (Platform.isWindows()) {
			result.append(" ");
			result.append("-Dsmartgit.updater.restartApplication=true");
		}

		result.append(" ");
		// The JVM arguments are appended exactly as given, with no quotes added.
		result.append(jvmArguments);

		// updater arguments
		result.append(" ");
		// The positional order the updater receives is install directory, build, log file, cache
		// directory and started file; every value except the build is quoted.
		result.append("\"");
		result.append(installDirectory.getAbsolutePath());
		result.append("\"");
		result.append(" ");
		result.append(build);
		result.append(" ");
		result.append("\"");
		result.append(log.getAbsolutePath());
		result.append("\"");
		result.append(" ");
		result.append("\"");
		result.append(cacheDirectory);
		result.append("\"");
		result.append(" ");
		result.append("\"");
		result.append(startedFile);
		result.append("\"");

		return result.toString();
	}

	/**
	 * Logs the environment and the first command element before starting the process.
	 */
	private static Process startProcess(ProcessBuilder processBuilder) throws IOException {
		FileUtils.logEnvironment(processBuilder, UpdaterLog.getLogger());
		logCommand(processBuilder.command().get(0));
		return processBuilder.start();
	}

	/**
	 * Writes the command line only when showConfirmationBeforeExec is set; otherwise it does
	 * nothing.
	 */
	private static void logCommand(String command) {
		if (showConfirmationBeforeExec) {
			new CommandLineLogger(command).log();
		}
	}

	/**
	 * Appends a shell-style "KEY=$KEY" reference only if the variable is set in this process,
	 * separating entries with spaces: with A and B set, the result is "A=$A B=$B".
	 */
	private static void appendEnvironmentVariable(String key, StringBuilder result) {
		if (System.getenv(key) != null) {
			if (result.length() > 0) {
				result.append(" ");
			}
			result.append(key);
			result.append("=");
			result.append("$");
			result.append(key);
		}
	}

	static String getUpdaterFilePrefix() {
		return updaterFilePrefix;
	}

	static void logCommandLine(String commandLine) {
		logCommand(commandLine);
	}

}
