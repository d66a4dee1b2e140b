/*
 * Cache update mode with a single constant, DEFAULT.
 */
package norterex;

public enum CacheUpdateMode {
    DEFAULT
}
