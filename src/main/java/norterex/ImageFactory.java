package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the application's images for one display. No artwork ships with the application, so
 * every image is a plain filled placeholder.
 */
public final class ImageFactory {
    private final Display display;

    private ImageFactory(@NotNull Display display) {
        this.display = display;
    }

    @NotNull
    public static ImageFactory create(@NotNull Display display) {
        return new ImageFactory(display);
    }

    /** Must be called on the UI thread. */
    @NotNull
    public Image createBlank(int width, int height, @NotNull RGB fill) {
        final Color color = new Color(display, fill);
        return new Image(display, (gc, w, h) -> {
            gc.setBackground(color);
            gc.fillRectangle(0, 0, w, h);
        }, width, height);
    }
}
