package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

public final class DateFormats {
    private DateFormats() {
    }

    /**
     * Makes the format strict: a lenient one reads e.g. nine fraction digits of a second as
     * milliseconds and gives a date days off, where a strict one refuses the text.
     */
    @NotNull
    public static DateFormat prepare(@NotNull SimpleDateFormat format) {
        format.setLenient(false);
        return format;
    }
}
