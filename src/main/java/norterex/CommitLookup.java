/*
 * Resolves a display anchor to the commit id it points at.
 */
package norterex;

public interface CommitLookup {
    CommitId findCommit(DisplayAnchor anchor);
}
