package norterex;

public final class TagExtensionMenu extends BranchExtensionMenu {
}
