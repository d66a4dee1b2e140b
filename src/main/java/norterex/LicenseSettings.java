package norterex;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence choice made in the licence dialog ("license.type"), the first day of the
 * evaluation ("license.evaluationStart", yyyy-MM-dd) and whether the first start is over
 * ("license.firstStart").
 */
public final class LicenseSettings {
    public static final int EVALUATION_DAYS = 30;

    public enum Choice {
        NON_COMMERCIAL, EVALUATION, REGISTERED
    }

    private final SettingsData data;

    public LicenseSettings(@NotNull SettingsData data) {
        this.data = data;
    }

    @Nullable
    public Choice getChoice() {
        for (Choice choice : Choice.values()) {
            if (choice.name().equals(data.get("license.type"))) {
                return choice;
            }
        }
        return null;
    }

    /** Choosing the evaluation starts it today unless it was started before: it runs only once. */
    public void choose(@NotNull Choice choice) {
        if (choice == Choice.EVALUATION && getEvaluationStart() == null) {
            data.set("license.evaluationStart", LocalDate.now().toString());
        }
        data.set("license.type", choice.name());
    }

    /** True from the evaluation's first day for EVALUATION_DAYS days; a start after today is refused. */
    public boolean isEvaluationRunning(@NotNull LocalDate today) {
        final LocalDate start = getEvaluationStart();
        return start != null && !start.isAfter(today) && today.isBefore(start.plusDays(EVALUATION_DAYS));
    }

    public boolean isFirstStart() {
        return !Boolean.FALSE.equals(data.get("license.firstStart"));
    }

    public void setFirstStart(boolean firstStart) {
        data.set("license.firstStart", firstStart);
    }

    /**
     * The free choices cover every version. A registered licence covers the versions built within
     * its update period, which only a verified licence file states; this build verifies none.
     */
    public boolean isValidFor(@NotNull VersionInfo version) {
        return getChoice() == Choice.NON_COMMERCIAL || getChoice() == Choice.EVALUATION;
    }

    @NotNull
    public static String getLicenseTypeName(@NotNull LicenseSettings settings, @NotNull LicenseInfo info) {
        return info.isProfessional() ? "registered"
            : info.isNonCommercial() ? "non-commercial"
            : settings.getChoice() == Choice.EVALUATION ? "evaluation" : "none";
    }

    /** A commercial licence, registered or under evaluation; the non-commercial choice is none. */
    public static boolean hasLicense(@NotNull LicenseSettings settings, @NotNull LicenseInfo info) {
        return info.isProfessional() || settings.getChoice() == Choice.EVALUATION;
    }

    @Nullable
    private LocalDate getEvaluationStart() {
        try {
            return data.get("license.evaluationStart") instanceof String start ? LocalDate.parse(start) : null;
        }
        catch (DateTimeParseException ex) {
            return null;
        }
    }
}
