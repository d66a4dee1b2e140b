package norterex;

/** A build by number and major version, e.g. the running one. */
public record InstallationBuild(int getBuildNumber, String getMajorVersion) {
}
