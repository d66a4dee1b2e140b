/*
 * A marker type: a RepoLocation that adds no members of its own.
 */
package norterex;

public interface GitRoot extends RepoLocation {
}
