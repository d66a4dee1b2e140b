/*
 * A record that carries a single GitRoot.
 */
package norterex;

public record RootActionProvider(GitRoot root) {
}
