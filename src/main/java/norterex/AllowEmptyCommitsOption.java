package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

/** The property commit.allowToCreateEmpty; only an extends clause carries its description at run time. */
final class AllowEmptyCommitsOption extends @QPropDescB(key = "commit.allowToCreateEmpty", def = false, needsRestart = false,
        desc = "If `true`, the user can create empty commits.") BooleanProp {
}
