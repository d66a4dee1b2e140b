/*
 * Checks licence states the way a program start sees them. Each check builds a new LicenseStore
 * from the defaults root, plus a SettingsStore that reads the settings root again, so only what
 * was written to disk carries over between steps. The cases are a fresh root, a saved
 * non-commercial choice, a licence file that passes the file check but is refused, and an
 * evaluation period counted from a stored start date. Every test runs under its own temporary
 * home.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashSet;

import com.miratra.sc.application.ApplicationPaths;
import norterex.ConnectionSettings;
import norterex.InvalidLicenseException;
import norterex.LicenseSettings;
import norterex.LicenseState;
import norterex.LicenseStore;
import norterex.LicenseVerifier;
import norterex.ProxySettings;
import norterex.VersionInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The licence gate as NorteRexMain passes it: a fresh store and settings read anew, as at a start. */
class LicenseGateTest
{
    @TempDir
    Path home;
    /**
     * Built per test from the temporary home with version 1.0.0; its defaults and settings roots
     * are where the stores read and write.
     */
    private ApplicationPaths paths;

    @BeforeEach
    void setUp()
    {
        paths = ApplicationPaths.create("1.0.0", home.toFile());
    }

    /**
     * Points a new store at the settings root, so getState and installLicense below work against
     * that folder.
     */
    private LicenseStore start()
    {
        final LicenseStore store = LicenseStore.create(paths.getDefaultsRoot(), VersionInfo.getInstance());
        store.setSettingsDirectory(paths.getSettingsRoot());
        return store;
    }

    /**
     * Each call reads preferences from the settings root again, so a later call sees a choice only
     * once it is on disk.
     */
    private SettingsStore settings()
    {
        return new SettingsStore(new HashSet<>(), paths, null);
    }

    @Test
    void freshRootIsInvalid()
    {
        final LicenseStore store = start();
        final LicenseSettings settings = settings().getAppSettings().getLicenseSettings();
        // With no choice made and no licence, the state is NONE and the first-start flag is still
        // set.
        assertEquals(LicenseState.NONE, store.getState(settings, true));
        assertTrue(settings.isFirstStart());
        assertFalse(store.getLicenseInfo().isNonCommercial());
    }

    @Test
    void nonCommercialChoiceIsSavedAndValidOnNextStart()
    {
        final SettingsStore settings = settings();
        settings.getAppSettings().getLicenseSettings().choose(LicenseSettings.Choice.NON_COMMERCIAL);
        // Saved so that the fresh store and settings built below can see the choice.
        settings.save(true);

        final LicenseStore store = start();
        assertEquals(LicenseState.VALID, store.getState(settings().getAppSettings().getLicenseSettings(), true));
        assertTrue(store.getLicenseInfo().isNonCommercial());
        assertFalse(store.getLicenseInfo().isProfessional());
    }

    @Test
    void unverifiableLicenseFileIsRefused() throws Exception
    {
        final Path file = home.resolve("license");
        Files.writeString(file, "licensed to: someone\nsignature: 0123\n");
        final LicenseStore store = start();
        // The file passes the format check, so the refusal in installLicense comes from
        // verification and not from the file's shape.
        assertTrue(store.isLicenseFile(file.toFile()));
        // The settings root exists, so only the refusal keeps the licence from being installed.
        Files.createDirectories(paths.getSettingsRoot().toPath());
        assertThrows(InvalidLicenseException.class, () -> store.installLicense(file.toFile()));
        final LicenseSettings settings = settings().getAppSettings().getLicenseSettings();
        settings.choose(LicenseSettings.Choice.REGISTERED);

        // As the licence dialog (asking the server) and the start-up check (not asking it) verify it.
        final LicenseVerifier verifier = new LicenseVerifier("http://127.0.0.1:1/licenses", store, null, null, null,
            new ConnectionSettings(new ProxySettings(), null), null, null, null);
        // Both the path that asks the server and the local one must return a non-null result,
        // install nothing and leave the registered choice UNVERIFIED.
        for (boolean askServer : new boolean[] {true, false})
        {
            assertNotNull(verifier.verify(Files.readAllBytes(file), askServer));
            assertNull(store.getCachedResponse(), "no licence is installed");
            assertEquals(LicenseState.UNVERIFIED, store.getState(settings, true));
            assertFalse(store.getLicenseInfo().isProfessional());
        }

        // A licence file put into the settings root by hand does not make the registered choice valid.
        Files.copy(file, paths.getSettingsRoot().toPath().resolve("license"));
        // Verifying what the store now caches, without asking the server, still returns a non-null
        // result, and the state stays UNVERIFIED.
        assertNotNull(verifier.verify(store.getCachedResponse(), false));
        assertEquals(LicenseState.UNVERIFIED, store.getState(settings, true));
        assertFalse(store.getLicenseInfo().isProfessional());
    }

    @Test
    void evaluationRunsThirtyDaysFromItsStart() throws Exception
    {
        final SettingsStore fresh = settings();
        fresh.getAppSettings().getLicenseSettings().choose(LicenseSettings.Choice.EVALUATION);
        // An evaluation chosen on a fresh root is valid at once, even without saving.
        assertEquals(LicenseState.VALID, start().getState(fresh.getAppSettings().getLicenseSettings(), true));

        // Each evaluationState call stores a start date relative to today. A start tomorrow counts
        // as expired, a start 29 days ago is still valid, and a start 30 days ago has expired, so
        // the period is the start day plus the 29 days after it.
        final LocalDate today = LocalDate.now();
        assertEquals(LicenseState.EVALUATION_EXPIRED, evaluationState(today.plusDays(1)));
        assertEquals(LicenseState.VALID, evaluationState(today.minusDays(29)));
        assertEquals(LicenseState.EVALUATION_EXPIRED, evaluationState(today.minusDays(30)));

        // Choosing the evaluation again does not start it anew.
        final SettingsStore settings = settings();
        // The last evaluationState call left a start 30 days back on disk, and choosing EVALUATION
        // again keeps that start, so the state stays EVALUATION_EXPIRED.
        settings.getAppSettings().getLicenseSettings().choose(LicenseSettings.Choice.EVALUATION);
        assertEquals(LicenseState.EVALUATION_EXPIRED, start().getState(settings.getAppSettings().getLicenseSettings(), true));
    }

    /**
     * Writes preferences.yml by hand with the evaluation type and the given start as a quoted ISO
     * date, then checks it with a fresh store and fresh settings.
     */
    private LicenseState evaluationState(LocalDate start) throws Exception
    {
        Files.createDirectories(paths.getSettingsRoot().toPath());
        Files.writeString(paths.getSettingsRoot().toPath().resolve("preferences.yml"),
            "license.type: EVALUATION\nlicense.evaluationStart: '" + start + "'\n");
        return start().getState(settings().getAppSettings().getLicenseSettings(), true);
    }
}
