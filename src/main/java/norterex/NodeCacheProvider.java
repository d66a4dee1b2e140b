/*
 * Hands out a CommitCache, either the general one or one for a given GitRoot.
 */
package norterex;

public interface NodeCacheProvider {
    CommitCache getNodeCache();

    CommitCache getNodeCacheFor(GitRoot root);
}
