/*
 * A unit of working-tree work that reports to the Progress it is given.
 */
package norterex;

public interface WorkingTreeTask {
    void run(Progress progress);
}
