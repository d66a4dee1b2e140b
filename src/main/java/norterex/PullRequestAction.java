/*
 * Base class for pull request actions. runAction opens a client environment for its configured
 * client and checks that the Git identity has both a name and an email. It then hands everything,
 * together with the stored error handler, to the subclass's performAction. Try-with-resources
 * closes the environment whether performAction returns or throws.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PullRequestAction implements ActionHandler<ClientEnvironmentFactory>
{
	private final ClientConfig clientConfig;
	private final ErrorHandler errorHandler;

	protected PullRequestAction(
		@NotNull ClientConfig clientConfig,
		@NotNull ErrorHandler errorHandler)
	{
		this.clientConfig = clientConfig;
		this.errorHandler = errorHandler;
	}

	@Override
	@NotNull
	public final Set getSupportedKeys()
	{
		// The action responds only to the key of its own client configuration.
		return Collections.singleton(clientConfig.getKey());
	}

	@Override
	@Nullable
	public final ActionResult runAction(
		@NotNull ClientEnvironmentFactory clientEnvironmentFactory,
		@NotNull ReviewRequest request,
		@NotNull ReviewSettings settings,
		@NotNull TaskProgress progress,
		@NotNull CommandMonitor commandMonitor)
		throws RepositoryException
	{
		try (final ClientEnvironment clientEnvironment = clientEnvironmentFactory.createClientEnvironment(clientConfig))
		{
			final PersonInfo identity = clientEnvironment.getRepository().getPersonIdent();
			// A null identity, name or email aborts the action before performAction runs.
			if (identity == null || identity.getName() == null || identity.getEmail() == null)
				throw new RepositoryException("Git properties [user].[name] and [user].[email] have to be configured in order to review commits.", "You can configure your identity in the Preferences.");

			performAction(
				clientEnvironment,
				identity,
				request,
				settings,
				progress,
				commandMonitor,
				errorHandler);
		}

		// runAction returns null after performAction completes; failures reach the caller as
		// RepositoryException.
		return null;
	}

	protected abstract void performAction(
		@NotNull ClientEnvironment clientEnvironment,
		@NotNull PersonInfo identity,
		@NotNull ReviewRequest request,
		@NotNull ReviewSettings settings,
		@NotNull TaskProgress progress,
		@NotNull CommandMonitor commandMonitor,
		@NotNull ErrorHandler errorHandler)
		throws RepositoryException;
}
