/*
 * A listener notified through selectionChanged, which carries no details.
 */
package norterex;

public interface SelectionChangeListener {
    void selectionChanged();
}
