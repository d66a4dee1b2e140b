/*
 * A checked exception that carries a parse failure's message along with the exception that caused
 * it.
 */
package norterex;

public class SvnCherryPickParseException extends Exception {
    public SvnCherryPickParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
