/*
 * Keeps one ImageFactory in a static field; init must run before any call to getFactory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the image factory of the application's display.
 */
public final class ImageRegistry {
    private static volatile ImageFactory factory;

    private ImageRegistry() {
    }

    public static void init(@NotNull ImageFactory imageFactory) {
        factory = imageFactory;
    }

    @NotNull
    public static ImageFactory getFactory() {
        // The volatile field is read only once, so the null check and the return see the same
        // factory; before init this throws.
        final ImageFactory result = factory;
        if (result == null) {
            throw new IllegalStateException("ImageRegistry.init has not been called");
        }
        return result;
    }
}
