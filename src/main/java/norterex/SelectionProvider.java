/*
 * Gives the current selection as a list of unspecified element type.
 */
package norterex;

import java.util.List;

public interface SelectionProvider {
    List<?> getSelection();
}
