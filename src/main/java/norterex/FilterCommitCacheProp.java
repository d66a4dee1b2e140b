package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

/** The annotation must sit on the extends clause: the one on LogGraphBuilder's {@code new} cannot be read. */
class FilterCommitCacheProp extends @QPropDescB(key = "log.graph.filterCommitCache", def = true, needsRestart = false,
        desc = "Cache the commits read for filtering the Log graph")
BooleanProp {
}
