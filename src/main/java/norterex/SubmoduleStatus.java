/*
 * Wraps one submodule's state in a record whose getter returns the same component as the record
 * accessor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public record SubmoduleStatus(@NotNull SubmoduleState state) {
    @NotNull
    public SubmoduleState getState() {
        return state;
    }
}
