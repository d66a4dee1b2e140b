/*
 * Compare options with one constant; DEFAULT is the only choice.
 */
package norterex;

public enum CompareOptions {
    DEFAULT
}
