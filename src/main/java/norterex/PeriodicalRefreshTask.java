/*
 * Forwards each periodic tick to PeriodicalRefresh.refreshRepositories, using the given delay and
 * first-run setting.
 */
package norterex;

class PeriodicalRefreshTask extends PeriodicTask
{
	final PeriodicalRefresh owner;

	PeriodicalRefreshTask(PeriodicalRefresh owner, long delay, boolean firstImmediately)
	{
		super(delay, firstImmediately);

		this.owner = owner;
	}

	@Override
	protected void onTick()
	{
		this.owner.refreshRepositories();
	}
}
