package norterex;

import java.util.Map;

/** The repository data a log walk reads. */
public interface LogState {
    RefInfo getHeadRef();

    Map getBranchMap();

    RepoSettings getSettings();
}
