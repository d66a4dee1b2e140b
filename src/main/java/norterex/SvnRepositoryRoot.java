package norterex;

import org.jetbrains.annotations.Nullable;

/** A repository root that mirrors a Subversion repository. */
public interface SvnRepositoryRoot {
    /** The root this one is nested in, or null for a top-level root. */
    @Nullable
    SvnRepositoryRoot getParentRoot();

    boolean isRemote();

    boolean isDisabled();
}
