package norterex;

/** The text a menu shows for an action. */
public record DisplayText(String text) {
}
