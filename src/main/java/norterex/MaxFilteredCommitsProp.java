package norterex;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

/** See FilterCommitCacheProp for why the annotation is repeated here. */
class MaxFilteredCommitsProp extends @QPropDescI(key = "log.graph.maxFilteredCommits", def = 10000, needsRestart = false,
        desc = "The maximum number of commits to load when filtering")
IntProp {
}
