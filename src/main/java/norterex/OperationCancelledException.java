/*
 * A checked exception with no message or cause of its own; callers must catch or declare it.
 */
package norterex;

public class OperationCancelledException extends Exception {
}
