package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/**
 * Picks the Chinese text when the default locale is Chinese, otherwise the English one.
 */
public final class Localizer {
    private Localizer() {
    }

    @NotNull
    public static String localize(@NotNull String en, @NotNull String zh) {
        return "zh".equals(Locale.getDefault().getLanguage()) ? zh : en;
    }
}
