package norterex;

import lombok.Value;

/** The remote branch a local branch tracks. */
@Value
public class RemoteBranchInfo {
    RefSpec refSpec;
    RemoteRef ref;
}
