/*
 * Immutable, via Lombok, triple of a licence check, its state and a nullable download flag.
 */
package norterex;

import lombok.Value;

@Value
public class LicenseCheckResult {
    LicenseCheck check;
    LicenseState state;
    Boolean downloadNeeded;
}
