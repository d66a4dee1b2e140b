/*
 * Counts running Git commands and exposes a stopping flag through a CommandMonitor. The
 * constructor immediately submits a CommandWaitTask that sets the flag and waits for the count to
 * reach zero.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitCommandTracker
{
	static final Logger LOG = LogRegistry.getLog("norterex.repository.backgroundTask");

	private final CommandMonitor monitor = new GitCommandTrackerMonitor(this);
	/**
	 * Both fields are guarded by this tracker's own lock, which CommandWaitTask and
	 * GitCommandTrackerMonitor also take.
	 */
	boolean stopping;
	int runningCommands;

	public GitCommandTracker(String taskName)
	{
		BackgroundExecutor.submit(new CommandWaitTask(this, taskName));
	}

	@NotNull
	public CommandMonitor getMonitor()
	{
		return monitor;
	}

	public synchronized void updateRunningCount(boolean increment)
	{
		this.runningCommands += increment ? 1 : -1;
	}

	public synchronized boolean isStopping()
	{
		return this.stopping;
	}
}
