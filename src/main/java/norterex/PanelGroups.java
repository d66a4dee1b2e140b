/*
 * add puts the model in the group and points the model back at that group, so both sides stay in
 * step.
 */
package norterex;

public final class PanelGroups {
    private PanelGroups() {
    }

    public static void add(PanelGroup group, LogPanelModel model) {
        group.models.add(model);
        model.group = group;
    }
}
