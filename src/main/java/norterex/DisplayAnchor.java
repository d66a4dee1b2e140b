/*
 * A type that supplies one name string through getName.
 */
package norterex;

public interface DisplayAnchor {
    String getName();
}
