/*
 * Declares no members; LogOptions implements it for a Log.
 */
package norterex;

public interface LogFilter {
}
