/*
 * Answers questions about a selection's changed files. It counts them, tests whether any entry's
 * status is in a given set, and gathers each entry's repository and path into a RepoSet.
 */
package norterex;

import java.util.List;
import java.util.Set;

/** The files of a selection. */
public record NodeFiles(List<NodeEntry> entries) {
    public int getCount() {
        return entries.size();
    }

    public boolean hasStagedStatus(Set statuses) {
        return entries.stream().anyMatch(entry -> statuses.contains(entry.status()));
    }

    /**
     * Each status test is the same membership check, because every entry holds a single status of
     * whichever enum kind.
     */
    public boolean hasUnmergedStatus(Set statuses) {
        return hasStagedStatus(statuses);
    }

    public boolean hasSpecialStatus(Set statuses) {
        return hasStagedStatus(statuses);
    }

    public RepoSet getRepos() {
        final RepoSet set = new RepoSet();
        entries.forEach(entry -> set.add(new RepoEntry(entry.repo(), entry.path())));
        return set;
    }

    public List<NodeEntry> getEntries() {
        return entries;
    }
}
