/*
 * Loads the build's version, build number and build date once, when the class initialises, and
 * serves them through one shared instance. The expiry checks compare today's local date with the
 * build date: isExpired against one or two years, and getBetaExpired against 90 and 180 days for
 * versions that contain "beta" in any case.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Version, build number and build date of this build, read from the Maven-filtered
 * /norterex/build.properties.
 */
public final class VersionInfo {
    /**
     * Loaded during class initialisation, so a missing or malformed resource surfaces as an
     * initialisation error the first time the class is used.
     */
    private static final VersionInfo INSTANCE = load();

    private final String version;
    private final int build;
    private final LocalDate buildDate;

    private VersionInfo(String version, int build, LocalDate buildDate) {
        this.version = version;
        this.build = build;
        this.buildDate = buildDate;
    }

    @NotNull
    public static VersionInfo getInstance() {
        return INSTANCE;
    }

    private static VersionInfo load() {
        final Properties properties = new Properties();
        try (InputStream in = VersionInfo.class.getResourceAsStream("/norterex/build.properties")) {
            if (in == null) {
                throw new IllegalStateException("/norterex/build.properties is missing");
            }
            properties.load(in);
            return new VersionInfo(properties.getProperty("version"),
                    Integer.parseInt(properties.getProperty("build").trim()),
                    LocalDate.parse(properties.getProperty("build.date").trim()));
        } catch (IOException | NumberFormatException | DateTimeParseException | NullPointerException e) {
            // NullPointerException is caught because a missing build or build.date key makes
            // getProperty return null before trim is called; every failure becomes the same
            // IllegalStateException with the cause attached.
            throw new IllegalStateException("invalid /norterex/build.properties (not filtered by Maven?)", e);
        }
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    public boolean isDebug() {
        return version.endsWith("-SNAPSHOT");
    }

    @NotNull
    public String getFullVersion() {
        // For example, version 1.4 with build 812 gives "1.4 build 812".
        return version + " build " + build;
    }

    public int getBuild() {
        return build;
    }

    @NotNull
    public String getProductId() {
        return ProductInfo.getShortName();
    }

    @NotNull
    public Date getBuildDate() {
        // The build date is taken as midnight UTC, so the instant of the returned Date does not
        // depend on the default time zone.
        return Date.from(buildDate.atStartOfDay(ZoneOffset.UTC).toInstant());
    }

    /**
     * @return null unless this is an expired beta; otherwise whether continuing is optional
     */
    @Nullable
    public Boolean getBetaExpired() {
        if (!version.toLowerCase(Locale.ROOT).contains("beta")) {
            return null;
        }
        // A beta asks for a newer build 90 days after its build date and insists after 180 days.
        final LocalDate today = LocalDate.now();
        // Example: 100 days after the build date gives TRUE (past 90, not past 180), and 200 days
        // gives FALSE; at exactly 180 days it still gives TRUE, because isAfter is strict.
        if (today.isAfter(buildDate.plusDays(180))) {
            return Boolean.FALSE;
        }
        return today.isAfter(buildDate.plusDays(90)) ? Boolean.TRUE : null;
    }

    /**
     * Soft expiry one year after the build date, hard expiry after two years.
     */
    public boolean isExpired(boolean hard) {
        return LocalDate.now().isAfter(buildDate.plusYears(hard ? 2 : 1));
    }

    @NotNull
    public String getDownloadUrl() {
        return "https://www.vendor.example/" + ProductInfo.getShortName() + "/download";
    }
}
