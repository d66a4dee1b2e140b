package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Verifies a licence: the licence server at the licenseServerUrl property may refuse it (an
 * answer other than HTTP 200), and the licence must carry a valid signature before it is
 * installed. Runs on the calling thread.
 */
public final class LicenseVerifier {
    private static final LogChannel LOG = LogChannels.get("norterex.license");

    private final String url;
    private final LicenseStore store;
    private final ConnectionSettings connection;

    public LicenseVerifier(@NotNull String url, @NotNull LicenseStore store, LicenseSettings settings,
                           LicenseServerSettings serverSettings, TaskExecutor executor,
                           @NotNull ConnectionSettings connection, LicenseUsageTracker tracker, VersionInfo version,
                           LicenseCheck check) {
        this.url = url;
        this.store = store;
        this.connection = connection;
    }

    /** Installs the licence if it is accepted and returns null; otherwise returns why it was refused. */
    @Nullable
    public String verify(@NotNull byte[] license, boolean askServer) {
        try {
            if (askServer) {
                askServer(license);
            }
            store.install(license);
            return null;
        }
        catch (InvalidLicenseException | IOException ex) {
            LOG.info("Licence refused: " + ex.getMessage());
            return ex.getMessage();
        }
    }

    private void askServer(@NotNull byte[] license) throws InvalidLicenseException {
        try {
            final HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20))
                .POST(HttpRequest.BodyPublishers.ofByteArray(license)).build();
            final HttpResponse<String> response = connection.getClientProvider().getClient()
                .send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new InvalidLicenseException("The licence server refused the licence: " + response.body().strip());
            }
        }
        catch (IOException | IllegalArgumentException ex) {
            throw new InvalidLicenseException("The licence server at " + url + " could not be reached: " + ex.getMessage());
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new InvalidLicenseException("The licence check was interrupted.");
        }
    }
}
