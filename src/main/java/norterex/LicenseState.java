package norterex;

/**
 * The state of the licence at start-up; only VALID lets the program run without the licence
 * dialog. NONE: no choice made yet; UNVERIFIED: a registered licence whose file does not verify;
 * EVALUATION_EXPIRED: the 30 days are over. VERIFICATION_OUTDATED and UPDATES_EXPIRED would
 * describe a verified licence, which this build cannot have (see LicenseStore.checkSignature).
 */
public enum LicenseState {
    VALID, NONE, UNVERIFIED, VERIFICATION_OUTDATED, UPDATES_EXPIRED, EVALUATION_EXPIRED;

    public boolean isInvalid() {
        return this != VALID;
    }
}
