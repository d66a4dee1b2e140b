package norterex;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Properties;

import com.miratra.norterex.UpdateHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A newer build reported by the update-check server (property updateCheckUrl). Sent the running
 * version and build, it answers 204 if nothing is newer, else 200 with lines "key=value": version,
 * build, releaseDate, optionally downloadUrl (web page) and filesUrl (where "&lt;build&gt;.control" and its
 * payloads are).
 */
public final class UpdateCheckResult {
    private final Properties answer;
    private final UpdateEnvironment environment;
    private final UpdateHandler handler;

    private UpdateCheckResult(Properties answer, UpdateEnvironment environment, UpdateHandler handler) {
        this.answer = answer;
        this.environment = environment;
        this.handler = handler;
    }

    /**
     * Asks on the calling thread. Being offline is usual, so it is only logged; an invalid answer goes
     * to the error handler. The handler has its own executor for the download.
     */
    @Nullable
    public static UpdateCheckResult check(UpdateRequest request, HttpClientProvider clientProvider,
                                          UpdateEnvironment environment, UpdateHandler handler, TaskExecutor executor,
                                          UiErrorHandler errorHandler) {
        final String url = AppProperties.getString("updateCheckUrl", "https://www.vendor.example/update-check") + "?"
                + request.toQuery();
        try {
            final HttpResponse<String> response = clientProvider.getClient().send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(20)).build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200 && response.statusCode() != 204) {
                throw new IOException(url + " answered " + response.statusCode());
            }
            final UpdateCheckResult result = new UpdateCheckResult(new Properties(), environment, handler);
            result.answer.load(new StringReader(response.body()));
            UpdaterLog.getLogger().info("Update check: " + (result.answer.isEmpty() ? "none newer" : "build " + result.getBuild()));
            return !result.answer.isEmpty() && result.getBuild() > request.version().getBuild() ? result : null;
        } catch (IOException e) {
            UpdaterLog.getLogger().warn("Update check failed: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            errorHandler.handle(new IOException("Invalid answer of " + url, e));
        }
        return null;
    }

    public String getVersion() {
        return answer.getProperty("version", "?");
    }

    public int getBuild() {
        return Integer.parseInt(answer.getProperty("build", "").trim());
    }

    public String getDownloadUrl() {
        return answer.getProperty("downloadUrl", VersionInfo.getInstance().getDownloadUrl());
    }

    @Nullable
    public String getFilesUrl() {
        return answer.getProperty("filesUrl");
    }

    public UpdateEnvironment getEnvironment() {
        return environment;
    }

    public UpdateHandler getHandler() {
        return handler;
    }
}
