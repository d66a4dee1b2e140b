package norterex;

import lombok.Value;

/** A check run before a commit: its name and its shell command. */
@Value
public class CheckDefinition {
    String name;
    String argument;
}
