package norterex;

/** How a finished branch goes into its base. */
public enum IntegrationMethod {
    MERGE, SQUASH, REBASE
}
