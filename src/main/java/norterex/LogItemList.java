package norterex;

import java.util.List;

/** A list of commits, e.g. the ones an action works on. */
public interface LogItemList {
    List<? extends LogItem> getItems();

    String getBranchName();

    /** The entry if there is exactly one. */
    LogItem getSingleItem();
}
