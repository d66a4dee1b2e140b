/*
 * Holds HEAD's commit and the ref it names; getRef returns that ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

record HeadStateImpl(@NotNull CommitId commit, @NotNull RefSpec head) implements HeadState {
    @Override
    public @NotNull RefSpec getRef() {
        return head;
    }
}
