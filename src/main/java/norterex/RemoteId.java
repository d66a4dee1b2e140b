package norterex;

import org.jetbrains.annotations.NotNull;

/** Names a remote of a repository. */
public interface RemoteId {
    @NotNull
    String getName();
}
