/*
 * CommandMonitor view of a GitCommandTracker whose isStopping reads the tracker's stopping flag
 * under the tracker's lock.
 */
package norterex;

class GitCommandTrackerMonitor implements CommandMonitor
{
	final GitCommandTracker tracker;

	GitCommandTrackerMonitor(GitCommandTracker tracker)
	{
		this.tracker = tracker;
	}

	@Override
	public boolean isStopping()
	{
		synchronized (tracker)
		{
			return tracker.stopping;
		}
	}

	@Override
	public void setStopping(boolean stopping)
	{
	}
}
