/*
 * NotificationCenter's constructor is package-private, so code outside the package gets a center
 * through create, which builds a new one each time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NotificationCenters {
    private NotificationCenters() {
    }

    @NotNull
    public static NotificationCenter create(@NotNull NotificationSettings settings) {
        return new NotificationCenter(settings);
    }
}
