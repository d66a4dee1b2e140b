package norterex;

import org.jetbrains.annotations.NotNull;

/** A hosting provider account, such as one at github.com, identified by its URL. */
public final class HostingProvider {
    private final String url;

    HostingProvider(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    public String getUrl() {
        return url;
    }
}
