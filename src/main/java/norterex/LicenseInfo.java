package norterex;

import org.jetbrains.annotations.Nullable;

/** The licence in force: the choice whose state was last found VALID, or none. */
public final class LicenseInfo {
    private final LicenseSettings.Choice choice;

    LicenseInfo(@Nullable LicenseSettings.Choice choice) {
        this.choice = choice;
    }

    public boolean isNonCommercial() {
        return choice == LicenseSettings.Choice.NON_COMMERCIAL;
    }

    public boolean isProfessional() {
        return choice == LicenseSettings.Choice.REGISTERED;
    }
}
