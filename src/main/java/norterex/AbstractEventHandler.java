/*
 * Base for handlers over a set of roots: accepts decides whether a handler applies, filterSet
 * narrows roots through RepositoryRoot.filter, and register posts the handler as a task on the
 * dispatcher.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractEventHandler {
	protected abstract boolean accepts(@NotNull Set roots);

	final Set snapshot;

	private final ViewContext context;

	final EventHub listenerHub;

	protected AbstractEventHandler(Set snapshot, @NotNull ViewContext context, @NotNull EventHub listenerHub) {
		// Copied, so later changes to the caller's set do not reach the handler.
		this.snapshot = new HashSet<>(snapshot);
		this.context = context;
		this.listenerHub = listenerHub;
	}

	protected Set filterSet(@NotNull Set roots, @NotNull RootFilter filter) {
		return RepositoryRoot.filter(roots, filter);
	}

	public final void register() {
		this.context.getDispatcher().post(new EventHandlerTask(this));
	}
}
