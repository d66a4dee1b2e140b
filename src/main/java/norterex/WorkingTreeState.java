/*
 * A WorkTreeStateProvider under another name, adding no methods.
 */
package norterex;

public interface WorkingTreeState extends WorkTreeStateProvider {
}
