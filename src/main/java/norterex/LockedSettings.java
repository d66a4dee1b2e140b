package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Settings guarded by a lock, so that a reader sees them in one consistent state.
 */
public interface LockedSettings {
    /** Runs action while holding the settings lock and returns its result. */
    <T> T withLock(@NotNull Supplier<T> action);
}
