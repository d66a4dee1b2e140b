package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

/**
 * The product's names, set once at start-up.
 */
public final class ProductInfo {
    private static volatile String name;
    private static volatile String displayName;
    @Nullable
    private static volatile String userEmail;

    private ProductInfo() {
    }

    /**
     * The mail addresses and vendor names are accepted for the caller's form; nothing reads them yet.
     */
    public static void init(@NotNull String name, @NotNull String displayName, String supportMail, String salesMail,
                            String vendor, String vendorDisplayName) {
        ProductInfo.name = name;
        ProductInfo.displayName = displayName;
    }

    public static String getName() {
        return name;
    }

    public static String getDisplayName() {
        return displayName;
    }

    /** The lower-case name, used in file and directory names. */
    public static String getShortName() {
        return name.toLowerCase(Locale.ROOT);
    }

    /** There is one edition. */
    public static String getEdition() {
        return "standard";
    }

    /** The user's e-mail as found in the Git configuration. */
    public static void setUserEmail(@Nullable String email) {
        userEmail = email;
    }
}
