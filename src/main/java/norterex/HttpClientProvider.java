package norterex;

import java.net.http.HttpClient;
import java.time.Duration;

/** The HTTP client of the program's requests; it follows the system's proxy selector. */
public final class HttpClientProvider {
    public static final HttpClientProvider DEFAULT = new HttpClientProvider();

    private HttpClient client;

    private HttpClientProvider() {
    }

    /** Built on first use, as a client starts a thread. */
    public synchronized HttpClient getClient() {
        if (client == null) {
            client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL).build();
        }
        return client;
    }
}
