/*
 * Integer setting for the periodic refresh interval in seconds, with a default of 0 (off).
 * PeriodicalRefresh multiplies it by 1000 and reads it only once, when its class loads.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class RefreshDelayProperty extends @QPropDescI(key = "background.periodicalRefresh.delay", def = 0, desc = "NorteRex will automatically refresh the currently open repository if necessary, based on file monitoring events. "
	+ "If file monitoring does not work, it may be helpful to refresh based on periodical events. "
	+ "Here you can specify the delay\\/frequency in seconds for such events (`0` means off).")
IntProperty
{
}
