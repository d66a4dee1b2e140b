/*
 * A callback that is told which settings categories changed.
 */
package norterex;

import java.util.Collection;

public interface SettingsListener {
    void settingsChanged(Collection<String> categories);
}
