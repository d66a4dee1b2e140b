package norterex;

import org.jetbrains.annotations.NotNull;

public interface HeadState {
    /** The branch HEAD points to, or RefSpec.HEAD when it is detached. */
    @NotNull
    RefSpec getRef();
}
