/*
 * Background task that raises its tracker's stopping flag and then checks about once per second,
 * for at most 20 rounds, whether the tracker's running command count has reached zero; if it has
 * not, it logs a timeout and ends.
 */
package norterex;

class CommandWaitTask extends NamedTask
{
	final GitCommandTracker owner;

	CommandWaitTask(GitCommandTracker owner, String name)
	{
		super(name);

		this.owner = owner;
	}

	@Override
	protected void run()
	{
		synchronized (owner)
		{
			owner.stopping = true;
		}

		final int maxSeconds = 20;
		for (int second = 0; second < maxSeconds; second++)
		{
			synchronized (owner)
			{
				if (owner.runningCommands == 0)
					return;
			}
			GitCommandTracker.LOG.info("waiting for Git command to finish " + second);
			Sleeper.sleep(1.0);
		}

		GitCommandTracker.LOG.info("timeout");
	}
}
