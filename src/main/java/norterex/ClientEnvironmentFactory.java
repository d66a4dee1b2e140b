package norterex;

import org.jetbrains.annotations.NotNull;

public interface ClientEnvironmentFactory {
    @NotNull
    ClientEnvironment createClientEnvironment(@NotNull FileRoot root);
}
