/*
 * Supplies the fixed English display names for the pull request actions: initialize, create,
 * integrate, close and delete.
 */
package norterex;

public class PullRequestActionNames
{
	public static String getInitializeName()
	{
		return "Initialize";
	}

	public static String getCreatePullRequestName()
	{
		return "Create Pull Request";
	}

	public static String getIntegratePullRequestName()
	{
		return "Integrate Pull Request";
	}

	public static String getClosePullRequestName()
	{
		return "Close Pull Request";
	}

	public static String getDeletePullRequestName()
	{
		return "Delete Pull Request";
	}
}
