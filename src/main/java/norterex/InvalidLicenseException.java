/*
 * Signals a license that failed checking; it carries only a message.
 */
package norterex;

public class InvalidLicenseException extends Exception {
    public InvalidLicenseException(String message) {
        super(message);
    }
}
