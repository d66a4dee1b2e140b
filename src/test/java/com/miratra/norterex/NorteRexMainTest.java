/*
 * Drives the launcher end to end against a temporary home and installation. user.home and
 * norterex.appRoot point at folders under a temp directory, whose defaults hold a properties file,
 * preferences and tools. Some tests call NorteRexLauncher.main in this JVM with
 * --write-default-theme-file; others start it in a separate JVM through launch and check the exit
 * code and output. One test acts as the running instance by holding the lock and serving commands,
 * and another calls the private start-up check by reflection. tearDown undoes the JVM-wide
 * properties these steps change.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.miratra.sc.application.ApplicationPaths;
import norterex.AppProperties;
import norterex.CommandServer;
import norterex.DisplayHolder;
import norterex.LockFile;
import norterex.LogChannel;
import norterex.LogChannels;
import norterex.Notification;
import norterex.NotificationCenter;
import norterex.NotificationCenters;
import norterex.OpenCommandHandler;
import norterex.RunningInstance;
import norterex.SerialTaskExecutor;
import norterex.ShowLogCommandHandler;
import norterex.VersionInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start as the launcher runs it, with user.home and the installation in a temporary folder. */
class NorteRexMainTest
{
    @TempDir
    Path tmp;
    private Path home;
    private Path defaults;
    /**
     * Computed with the current version under home/.norterex; the tests expect the launcher to
     * write its settings there.
     */
    private File settingsRoot;

    @BeforeEach
    void setUp() throws Exception
    {
        home = Files.createDirectories(tmp.resolve("home"));
        defaults = Files.createDirectories(tmp.resolve("app/defaults"));
        // Lists preferences.yml as a file whose defaults are merged into the user's copy on a
        // start, which firstStartPreparesSettings relies on.
        Files.writeString(defaults.resolve("norterex.properties"), "startup.settingsToReplaceFromDefaults=preferences.yml\n");
        Files.writeString(defaults.resolve("preferences.yml"), "fromDefaults: 1\n");
        Files.writeString(defaults.resolve("tools.yml"), "tools: []\n");
        // System properties are shared by the whole JVM, so tearDown must reset them before other
        // tests run.
        System.setProperty("user.home", home.toString());
        System.setProperty("norterex.appRoot", tmp.resolve("app").toString());
        settingsRoot = ApplicationPaths.create(VersionInfo.getInstance().getVersion(), home.resolve(".norterex").toFile())
            .getSettingsRoot();
    }

    @AfterEach
    void tearDown()
    {
        System.clearProperty("norterex.appRoot");
        // Restores the home kept in AppProperties.USER_HOME and loads empty properties, so values
        // the launcher loaded do not leak into other tests.
        System.setProperty("user.home", AppProperties.USER_HOME);
        AppProperties.load(new Properties());
    }

    @Test
    void writesDefaultThemeFilesWithoutWindow() throws Exception
    {
        // Runs in this JVM. With this option the launcher writes the theme files and returns
        // without opening a window, as the null DisplayHolder below confirms.
        NorteRexLauncher.main(new String[] {"--write-default-theme-file"});
        for (String name : new String[] {"light", "dark"})
        {
            try (var resource = getClass().getResourceAsStream("/norterex/norterex-" + name + "-theme.properties"))
            {
                // Each own-<name>.theme file in the settings root must hold the same text as the
                // bundled resource of that name.
                assertEquals(new String(resource.readAllBytes()), Files.readString(new File(settingsRoot, "own-" + name + ".theme").toPath()));
            }
        }
        assertNull(DisplayHolder.get(), "no window");
    }

    @Test
    void firstStartPreparesSettings() throws Exception
    {
        // A settings folder of an older version under the home. Its XML files are taken over on
        // the first start, and bucktracker-settings.xml arrives under the name
        // bugtracker-settings.xml.
        final Path legacy = Files.createDirectories(home.resolve(".norterex/18.2"));
        Files.writeString(legacy.resolve("settings.xml"), "<settings/>");
        Files.writeString(legacy.resolve("bucktracker-settings.xml"), "<bugtracker/>");
        NorteRexLauncher.main(new String[] {"--write-default-theme-file"});

        final Path root = settingsRoot.toPath();
        // tools.yml arrives as a copy of the defaults file.
        assertEquals("tools: []\n", Files.readString(root.resolve("tools.yml")));
        assertEquals("<settings/>", Files.readString(root.resolve("settings.xml")));
        assertEquals("<bugtracker/>", Files.readString(root.resolve("bugtracker-settings.xml")));

        // The next start merges the listed defaults into the user's file and keeps the user's values.
        Files.writeString(root.resolve("preferences.yml"), "fromDefaults: 1\nmine: kept\n");
        // The new default changes fromDefaults from 1 to 2 and adds a key. The merged file must
        // hold the new default value, the user-only key and the added key.
        Files.writeString(defaults.resolve("preferences.yml"), "fromDefaults: 2\nadded: new\n");
        NorteRexLauncher.main(new String[] {"--write-default-theme-file"});
        final String merged = Files.readString(root.resolve("preferences.yml"));
        assertTrue(merged.contains("fromDefaults: 2") && merged.contains("mine: kept") && merged.contains("added: new"), merged);
    }

    @Test
    void relativeCwdIsIgnoredAndOpenThenNeedsADirectory() throws Exception
    {
        final List<String> output = new ArrayList<>();
        // Exit code 255, with both messages in the one output: the relative --cwd is rejected, so
        // --open then has no directory.
        assertEquals(255, launch(output, "--cwd", "relative", "--open"));
        assertTrue(output.get(0).contains("'relative' given as argument for option --cwd is not absolute"), output.get(0));
        assertTrue(output.get(0).contains("expected directory after the [open] command"), output.get(0));
    }

    /** A running instance holds the lock: each later start hands its request over and exits 0. */
    @Test
    void laterStartsHandTheirRequestOver() throws Exception
    {
        final ApplicationPaths paths = ApplicationPaths.create(VersionInfo.getInstance().getVersion(), home.resolve(".norterex").toFile());
        // Holding the lock makes this test the running instance, so each launched JVM finds it and
        // sends its request to the command server.
        assertTrue(new LockFile(RunningInstance.getLockFile(paths)).tryAcquire(true, false));
        final CommandServer server = RunningInstance.startCommandServer(paths, new SerialTaskExecutor());
        final List<CompletableFuture<StartRequest>> received = List.of(new CompletableFuture<>(), new CompletableFuture<>(),
            new CompletableFuture<>());
        server.addHandler(new ShowLogCommandHandler(received.get(0)::complete));
        // Open requests fill the second future first and the third one after that, so the two
        // project starts can be checked in order.
        server.addHandler(new OpenCommandHandler(request -> (received.get(1).isDone() ? received.get(2) : received.get(1)).complete(request)));
        final String cwd = tmp.toAbsolutePath().toString();

        // --log takes no directory from --cwd; a relative path is resolved against --cwd; %u means none.
        final List<String> output = new ArrayList<>();
        // Each launch must exit 0, and its output becomes the failure message. The request is
        // handled on the server side, so get waits up to five seconds for it.
        assertEquals(0, launch(output, "--cwd", cwd, "--log"), String.join("\n", output));
        assertEquals(new StartRequest(norterex.StartAction.log, null, null), received.get(0).get(5, TimeUnit.SECONDS));
        // The relative path is resolved against --cwd.
        assertEquals(0, launch(output, "--cwd", cwd, "sub/dir"), String.join("\n", output));
        assertEquals(new StartRequest(norterex.StartAction.project, new File(cwd, "sub/dir").getPath(), null),
            received.get(1).get(5, TimeUnit.SECONDS));
        // %u without --cwd gives a project start with no path.
        assertEquals(0, launch(output, "%u"), String.join("\n", output));
        assertEquals(new StartRequest(norterex.StartAction.project, null, null), received.get(2).get(5, TimeUnit.SECONDS));
    }

    /** Start-up notices: more than 10 repositories and the global Git config under the home; the gc action turns it off. */
    @Test
    void startUpNoticesOfTheGlobalGitConfig() throws Exception
    {
        Files.createDirectories(settingsRoot.toPath());
        // Eleven entries, one more than the 10 named above.
        Files.writeString(settingsRoot.toPath().resolve("repositories.yml"), "repositories: [" + "/r, ".repeat(10) + "/r]\n");
        // An svn-remote section in the global config under the home raises the userconfig notice.
        Files.writeString(home.resolve(".gitconfig"), "[svn-remote \"svn\"]\n\turl = http://svn.example\n");
        final SettingsStore store = new SettingsStore(new HashSet<>(), ApplicationPaths.create(VersionInfo.getInstance().getVersion(),
            home.resolve(".norterex").toFile()), null);
        final NotificationCenter center = NotificationCenters.create(store.getNotificationSettings());
        // checkUserConfig is private, so it is called by reflection on a main built with no
        // arguments.
        final Method check = NorteRexMain.class.getDeclaredMethod("checkUserConfig", SettingsStore.class, NotificationCenter.class, LogChannel.class);
        check.setAccessible(true);
        check.invoke(new NorteRexMain(new String[0]), store, center, LogChannels.get("test"));
        // The gc.autoDetach notice comes before the svn-remote one.
        assertEquals(List.of("gc.autoDetach", "userconfig.svn-remote"), center.getNotifications().stream().map(Notification::getId).toList());
        ((GcAutoDetachNotification) center.getNotifications().get(0)).perform();
        // Performing the gc action writes autoDetach = false into the global config and removes
        // its notice, leaving only the svn-remote one.
        assertTrue(Files.readString(home.resolve(".gitconfig")).contains("autoDetach = false"));
        assertEquals(1, center.getNotifications().size());
    }

    /** Runs the launcher in its own JVM (it ends the process); its output is added to output. */
    private int launch(List<String> output, String... args) throws Exception
    {
        // Uses the test's own java binary and class path, with the temporary home and installation
        // passed as -D options.
        final List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Duser.home=" + home, "-Dnorterex.appRoot=" + tmp.resolve("app"), "-cp", System.getProperty("java.class.path"),
            NorteRexLauncher.class.getName()));
        command.addAll(List.of(args));
        // Errors are merged into standard output. Reading the whole stream before waitFor keeps
        // the child from blocking on a full pipe, and the read ends when the process closes its
        // output.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        output.add(new String(process.getInputStream().readAllBytes()));
        // Fails the test if the process runs longer than 60 seconds, instead of hanging.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return process.exitValue();
    }
}
