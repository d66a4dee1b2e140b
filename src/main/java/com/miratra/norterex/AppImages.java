package com.miratra.norterex;

import norterex.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * The application's own images: blank placeholders made through the image registry's factory.
 * All methods run on the UI thread.
 */
public final class AppImages
{
    private static final RGB FILL = new RGB(38, 70, 110);

    private static Image splashImage;
    private static Image appIcon;

    private AppImages()
    {
    }

    /**
     * Creates the images that the windows use. The splash image is made on demand, because the
     * splash is shown before this runs.
     */
    public static void init()
    {
        getAppIcon();
    }

    @NotNull
    public static Image getSplashImage()
    {
        if (splashImage == null)
        {
            splashImage = ImageRegistry.getFactory().createBlank(480, 300, FILL);
        }
        return splashImage;
    }

    @NotNull
    public static Image getAppIcon()
    {
        if (appIcon == null)
        {
            appIcon = ImageRegistry.getFactory().createBlank(32, 32, FILL);
        }
        return appIcon;
    }
}
