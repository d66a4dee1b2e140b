package norterex;

import org.jetbrains.annotations.NotNull;

/** The hint the master password prompt shows: where the password is reset or changed. */
public final class MasterPasswordHint {
    private static volatile String hint = "";

    private MasterPasswordHint() {
    }

    public static void set(@NotNull String text) {
        hint = text;
    }
}
