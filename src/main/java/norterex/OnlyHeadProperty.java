package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/** The annotation must sit on the extends clause: the one on GitLogView's {@code new} cannot be read. */
class OnlyHeadProperty extends @QPropDescB(key = "log.onlyHead", def = false, desc = "File and directory Logs follow HEAD only.")
BooleanProperty {
}
