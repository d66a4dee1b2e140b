/*
 * Names a command; CommandQueue.run receives it together with the command.
 */
package norterex;

public record CommandDescription(String name) {
}
