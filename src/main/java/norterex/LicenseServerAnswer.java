package norterex;

import org.jetbrains.annotations.Nullable;

/** What the licence check found worth telling the user at start-up. */
public interface LicenseServerAnswer {
    @Nullable
    String getMessage();
}
