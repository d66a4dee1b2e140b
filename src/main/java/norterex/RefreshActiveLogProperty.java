/*
 * Boolean setting, off by default and applied without a restart, that makes PeriodicalRefresh also
 * treat an open LogRepository as a reason to refresh.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class RefreshActiveLogProperty extends @QPropDescB(key = "background.periodicalRefresh.forActiveLog", def = false, needsRestart = false, desc = "Set to `true` in addition to system property `background.periodicalRefresh.delay` to have the Log refreshed periodically, too")
BooleanProperty
{
}
