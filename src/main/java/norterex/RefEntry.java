package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One ref label on a node: the ref, the commit it points to, whether it is the current branch, a
 * peer's ref, on its own commit (tip), and how far it is ahead of and behind its upstream.
 */
public record RefEntry(GitRef ref, CommitId targetId, boolean current, boolean peer, boolean tip,
                       @Nullable Integer ahead, @Nullable Integer behind) {
    /** Every GitRef is a RefSpec, which is a RefInfo. */
    public RefInfo getRef() {
        return (RefInfo) ref;
    }

    public CommitId getTargetId() {
        return targetId;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isPeer() {
        return peer;
    }

    public boolean isTip() {
        return tip;
    }
}
