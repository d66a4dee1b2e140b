/*
 * Hands out the default palette; it holds no state.
 */
package norterex;

public final class LogStateFactory {
    public Palette getPalette() {
        return Palette.DEFAULT;
    }
}
