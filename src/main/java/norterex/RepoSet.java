package norterex;

import java.util.LinkedHashSet;

/** Paths of repositories, in the order added. */
public class RepoSet extends LinkedHashSet<RepoEntry> {
    public RepoSet getItems() {
        return this;
    }

    public RepoSet getRepos() {
        return this;
    }
}
