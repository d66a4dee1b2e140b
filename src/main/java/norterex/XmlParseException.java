package norterex;

import org.jetbrains.annotations.NotNull;

/** An XML file that cannot be read or is not well-formed. */
public class XmlParseException extends Exception {
    public XmlParseException(@NotNull String message, @NotNull Throwable cause) {
        super(message, cause);
    }
}
