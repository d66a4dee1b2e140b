package norterex;

/**
 * Settings of the licence server contact. None are stored: the server's address is the
 * licenseServerUrl property.
 */
public final class LicenseServerSettings {
}
