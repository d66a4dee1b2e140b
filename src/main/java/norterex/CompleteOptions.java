package norterex;

import org.jetbrains.annotations.NotNull;

/** How a completed branch goes into its base. */
public record CompleteOptions(@NotNull IntegrationMethod method) {
}
