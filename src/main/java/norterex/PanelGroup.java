package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Panels showing one Log: its models, and who follows their data. */
public final class PanelGroup {
    final List<LogPanelModel> models = new CopyOnWriteArrayList<>();
    final List<Runnable> listeners = new CopyOnWriteArrayList<>();
}
