/*
 * Refreshes open repositories on a fixed timer when that option is enabled. start creates an
 * instance only when the configured delay is positive. That instance starts a
 * PeriodicalRefreshTask, which calls refreshRepositories on each tick, starting immediately. Each
 * refresh first checks on the UI thread whether any supported repository is open as a
 * FileRepository, or as a LogRepository when the log option is on. Only then does it fire a full
 * change event for every open repository and flush the events.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.core.prop.QPropDescI;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class PeriodicalRefresh
{
	private static final Logger LOG = LogRegistry.getLog("norterex.repository.periodicalRefresh");
	/**
	 * Delay in milliseconds, read once when the class loads from a value given in seconds, so
	 * later changes to the property are not picked up here.
	 */
	static private final int REFRESH_DELAY;
	static private final BooleanProperty ACTIVE_LOG_REFRESH;

	public static void start(
		@NotNull RepositoryManager repositoryManager,
		@NotNull RepositoryRegistry repositoryRegistry)
	{
		// A delay of 0, the default, (or less) turns periodic refresh off and no task is created.
		if (REFRESH_DELAY <= 0)
			return;

		new PeriodicalRefresh(repositoryManager, repositoryRegistry);
	}

	private final RepositoryManager repositoryManager;
	private final RepositoryRegistry repositoryRegistry;

	private PeriodicalRefresh(
		@NotNull RepositoryManager repositoryManager,
		@NotNull RepositoryRegistry repositoryRegistry)
	{
		this.repositoryManager = repositoryManager;
		this.repositoryRegistry = repositoryRegistry;

		new PeriodicalRefreshTask(this, REFRESH_DELAY, true).start();
	}

	final void refreshRepositories()
	{
		// Set inside the UI-thread runnable and read after runOnUiThread returns; the runnable
		// stops at the first repository that qualifies.
		final ChangeFlag repositoriesOpen = new ChangeFlag();

		ThreadChecker.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (Iterator it = PeriodicalRefresh.this.repositoryManager.getRepositories().iterator(); it.hasNext();)
				{
					final RepositoryHandle handle = (RepositoryHandle)it.next();

					if (RepositoryFilter.isSupported(handle.getLocation()))
					{
						// ACTIVE_LOG_REFRESH is read on every check, so toggling it takes effect
						// on the next tick.
						if (handle instanceof FileRepository || (ACTIVE_LOG_REFRESH.getValue() && handle instanceof LogRepository))
						{
							repositoriesOpen.set(true);
							return;
						}
					}
				}
			}
		});

		if (!repositoriesOpen.isSet())
			return;

		LOG.info("Firing all open repositories as changed.");

		for (Iterator it = this.repositoryManager.getRepositories().iterator(); it.hasNext();)
		{
			final SessionRepository repository = (SessionRepository)it.next();

			if (repository.isOpen())
			{
				RepositoryEvents.fire(repository.getDirectory(), ChangeType.ALL);
			}
		}

		RepositoryEvents.flush();
	}

	static
	{
		// For example, a configured value of 30 seconds gives a REFRESH_DELAY of 30000.
		REFRESH_DELAY = new @QPropDescI(key = "background.periodicalRefresh.delay", def = 0, desc = "NorteRex will automatically refresh the currently open repository if necessary, based on file monitoring events. "
			+ "If file monitoring does not work, it may be helpful to refresh based on periodical events. "
			+ "Here you can specify the delay\\/frequency in seconds for such events (`0` means off)."
		)
		RefreshDelayProperty().getValue() * 1000;
	}

	static
	{
		ACTIVE_LOG_REFRESH = new @QPropDescB(key = "background.periodicalRefresh.forActiveLog", def = false, needsRestart = false, desc = "Set to `true` in addition to system property `background.periodicalRefresh.delay` to have the Log refreshed periodically, too")
		RefreshActiveLogProperty();
	}
}
