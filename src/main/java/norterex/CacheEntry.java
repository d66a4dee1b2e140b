/*
 * Holds the cached state of one repository: ahead/behind counts with the branch they were computed
 * for, the current branch, flags, timestamps, a task count and a mark. Each setter returns whether
 * a value actually changed, and RepositoryDetailsCache uses that result to decide whether to mark
 * itself dirty and notify listeners.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CacheEntry implements RepositoryDetails
{
	/**
	 * Copies only the fields that go into the cache file; lastFetched, lastChecked, lastAccess,
	 * taskCount and marked keep their defaults in the copy.
	 */
	public static CacheEntry copy(CacheEntry original)
	{
		final CacheEntry copy = new CacheEntry();
		copy.ahead = original.ahead;
		copy.behind = original.behind;
		copy.branch = original.branch;
		copy.bare = original.bare;
		copy.aheadBehindBranch = original.aheadBehindBranch;
		copy.localModifications = original.localModifications;
		copy.incomingRemoteCommits = original.incomingRemoteCommits;
		return copy;
	}

	public CacheEntry()
	{
	}

	int ahead;
	int behind;
	@Nullable
	String branch;
	boolean bare;
	@Nullable
	String aheadBehindBranch;
	boolean localModifications;
	boolean incomingRemoteCommits;
	long lastFetched;
	long lastChecked;
	long lastAccess;
	int taskCount;
	boolean marked;

	@Override
	public int getAhead()
	{
		// The stored count applies only while the current branch matches the branch it was
		// computed for. With branch "main", aheadBehindBranch "dev" and ahead 3, this returns 0. A
		// null branch returns the raw count.
		return branch == null || Objects.equals(branch, aheadBehindBranch) ? ahead : 0;
	}

	@Override
	public int getBehind()
	{
		return branch == null || Objects.equals(branch, aheadBehindBranch) ? behind : 0;
	}

	@Override
	public boolean hasLocalModifications()
	{
		return localModifications;
	}

	@Override
	public boolean hasIncomingRemoteCommits()
	{
		return incomingRemoteCommits;
	}

	@Nullable @Override
	public String getBranch()
	{
		return branch;
	}

	@Override
	public boolean isBare()
	{
		return bare;
	}

	@Override
	public long getLastFetched()
	{
		return lastFetched;
	}

	@Override
	public long getLastChecked()
	{
		return lastChecked;
	}

	@Override
	public long getLastAccess()
	{
		return lastAccess;
	}

	@Override
	public boolean isMarked()
	{
		return marked;
	}

	final boolean setAheadBehind(int ahead, int behind, @Nullable String branch)
	{
		// All three values must match for nothing to happen; a different branch alone counts as a
		// change even when both counts are equal.
		if (this.ahead == ahead && this.behind == behind && Objects.equals(this.aheadBehindBranch, branch))
			return false;

		this.ahead = ahead;
		this.behind = behind;
		this.aheadBehindBranch = branch;
		return true;
	}

	boolean setBranch(@NotNull String branch)
	{
		if (Objects.equals(this.branch, branch))
			return false;

		this.branch = branch;
		return true;
	}

	boolean setBare(boolean bare)
	{
		if (this.bare == bare)
			return false;

		this.bare = bare;
		return true;
	}

	final boolean setLocalModifications(boolean localModifications)
	{
		if (this.localModifications == localModifications)
			return false;

		this.localModifications = localModifications;
		return true;
	}

	final boolean setIncomingRemoteCommits(boolean incomingRemoteCommits)
	{
		if (this.incomingRemoteCommits == incomingRemoteCommits)
			return false;

		this.incomingRemoteCommits = incomingRemoteCommits;
		return true;
	}
}
