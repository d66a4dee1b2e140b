/*
 * Creates one SWT Color per palette entry up front and looks them up by index.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.swt.graphics.Color;

/** A palette's colors by index, wrapping around. */
public final class ColorScheme {
    private final Color[] colors;

    public ColorScheme(Palette palette) {
        colors = Arrays.stream(palette.colors()).map(Color::new).toArray(Color[]::new);
    }

    public Color get(int index) {
        // floorMod wraps an index both ways: with 8 colors, index 9 gives 1 and index -1 gives 7.
        return colors[Math.floorMod(index, colors.length)];
    }
}
