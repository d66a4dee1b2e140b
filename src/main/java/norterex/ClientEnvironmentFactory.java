package norterex;

import org.jetbrains.annotations.NotNull;

/** Opens the repositories a command or a Log build reads. */
public interface ClientEnvironmentFactory {
    @NotNull
    default ClientEnvironment createClientEnvironment(@NotNull GitRoot root) {
        return new ClientEnvironment(root.getDirectory(), null);
    }
}
