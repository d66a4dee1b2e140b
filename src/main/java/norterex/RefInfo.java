package norterex;

/** A ref as the Log labels it. */
public interface RefInfo extends GitRef {
    boolean isLocal();

    /** A remote-tracking branch; a remote's HEAD counts only with includeHead. */
    boolean isRemote(boolean includeHead);

    String getDisplayName();

    /** The branch name without its remote, e.g. "main" for refs/remotes/origin/main. */
    String getBranchName();
}
