/*
 * Reads the hosting provider list from settings data, keeping only the entries it can use.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * hosting-providers.yml: "providers" is a list of maps, each with the provider's "url".
 */
public final class HostingSettings {
    private final SettingsData data;

    public HostingSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    @NotNull
    public List<HostingProvider> getProviders() {
        // Builds a new list on each call, so later changes to the settings data show up; a missing
        // or non-list "providers" value gives an empty list.
        final List<HostingProvider> providers = new ArrayList<>();
        if (data.get("providers") instanceof List<?> list) {
            for (Object entry : list) {
                // An entry that is not a map, or whose url is missing or not a string, is dropped;
                // for example, [{url: a}, 5, {name: b}] gives one provider.
                if (entry instanceof Map<?, ?> map && map.get("url") instanceof String url) {
                    providers.add(new HostingProvider(url));
                }
            }
        }
        return providers;
    }
}
