package norterex;

/**
 * Told when a settings file could not be read and empty settings were used instead.
 */
public interface RecoveryListener {
    void onRecovery(boolean recovered);
}
