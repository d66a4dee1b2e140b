/*
 * Pairs the HEAD commit with the branch ref it stands on.
 */
package norterex;

public record HeadInfo(CommitId head, GitRef branch) {
}
