/*
 * Git implementation of RepositoryDetector that passes repository and root checks to GitRepository
 * and RepositoryLayout and lists the ref names found in a directory's .git folder.
 */
package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class GitRepositoryDetector implements RepositoryDetector
{
	@Override
	public boolean isRepository(@NotNull File dir)
	{
		return GitRepository.looksLikeRepoRoot(dir);
	}

	@Override
	public boolean isRepositoryRoot(@NotNull File dir)
	{
		return RepositoryLayout.isRoot(dir);
	}

	@Override
	public Set getRefs(@NotNull File dir)
	{
		try
		{
			final RepositoryDirectory layout = RepositoryDirectory.open(new File(dir, ".git"));
			// A null layout and a RepositoryException both end in an empty set rather than an
			// error.
			if (layout != null)
				return layout.getRefNames();
		}
		catch (RepositoryException e)
		{
			// ignore
		}

		return Collections.emptySet();
	}
}
