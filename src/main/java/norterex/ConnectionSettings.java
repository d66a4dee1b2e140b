package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How outgoing connections are made. No proxy is configurable yet ({@link ProxySettings}), so the
 * client provider's way holds: the system's proxy selector.
 */
public final class ConnectionSettings {
    private final HttpClientProvider clientProvider;

    /** @param clientProvider null for {@link HttpClientProvider#DEFAULT} */
    public ConnectionSettings(ProxySettings proxySettings, @Nullable HttpClientProvider clientProvider) {
        this.clientProvider = clientProvider != null ? clientProvider : HttpClientProvider.DEFAULT;
    }

    public HttpClientProvider getClientProvider() {
        return clientProvider;
    }
}
