/*
 * Immutable pair, via Lombok, of a server answer and the licence state.
 */
package norterex;

import lombok.Value;

@Value
public class LicenseStatus {
    LicenseServerAnswer serverAnswer;
    LicenseState state;
}
