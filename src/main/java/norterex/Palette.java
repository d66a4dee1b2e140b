/*
 * The graph's lane colors, given as SWT RGB values.
 */
package norterex;

import org.eclipse.swt.graphics.RGB;

/** The graph's lane colors. */
public record Palette(RGB... colors) {
    /**
     * DEFAULT holds eight fixed colors, kept in the order listed.
     */
    static final Palette DEFAULT = new Palette(new RGB(31, 119, 180), new RGB(214, 39, 40), new RGB(44, 160, 44), new RGB(255, 127, 14),
        new RGB(148, 103, 189), new RGB(140, 86, 75), new RGB(227, 119, 194), new RGB(23, 190, 207));
}
