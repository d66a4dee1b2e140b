/*
 * Builds a read-only view of LFS locks, keyed by repository path, from two JSON files in the
 * repository's admin directory. load reads the remote file first and then the local file. Where
 * both files hold a lock for the same path with the same id, the local entry replaces the remote
 * one, so its "ours" flag is kept. Local locks with no matching remote lock are left out.
 * readLocks skips entries it cannot read, but a file that fails to parse as a whole is rethrown as
 * RepositoryException.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** Locks stored in a repository. */
public class LfsLocksCache
{
	/**
	 * Shared result for repositories without an admin area; its map is immutable and never holds a
	 * lock.
	 */
	private static final LfsLocksCache EMPTY = new LfsLocksCache(Collections.<RepoPath, LfsLock>emptyMap());

	/**
	 * parseDate tries this format first and falls back to MILLIS_FORMAT, so lock times with and
	 * without a fractional ".SSS" part are both accepted. A format parses on one thread at a time,
	 * so each thread has its own.
	 */
	private static final ThreadLocal<DateFormat> SECONDS_FORMAT = ThreadLocal.withInitial(() ->
		DateFormats.prepare(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX")));
	/**
	 * Used when the seconds-only pattern rejects a value.
	 */
	private static final ThreadLocal<DateFormat> MILLIS_FORMAT = ThreadLocal.withInitial(() ->
		DateFormats.prepare(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")));

	private static final Logger LOG = LogFactory.getLogger("norterex.status");

	/**
	 * Returns null without an admin area, so callers must check before touching the file.
	 */
	@Nullable
	public static File localLocksFile(@NotNull GitRepository repository)
	{
		if (!repository.isAdminAreaPresent())
			return null;

		File adminDir = repository.getAdminDir();
		return new File(adminDir, "norterex/lfs-locks-local");
	}

	@Nullable
	public static File remoteLocksFile(@NotNull GitRepository repository)
	{
		if (!repository.isAdminAreaPresent())
			return null;

		File adminDir = repository.getAdminDir();
		return new File(adminDir, "norterex/lfs-locks-remote");
	}

	/**
	 * Never returns null; missing files yield EMPTY or an empty cache rather than an exception.
	 */
	public static LfsLocksCache load(GitRepository repository)
	{
		if (!repository.isAdminAreaPresent())
			return EMPTY;

		File localFile = localLocksFile(repository);
		File remoteFile = remoteLocksFile(repository);

		// Guards against the null paths that the file helpers return when there is no admin area.
		if (localFile != null && remoteFile != null)
		{
			Map<RepoPath, LfsLock> locks = new HashMap<RepoPath, LfsLock>();
			Map<RepoPath, LfsLock> remoteLocks = readLocks(remoteFile, false);
			locks.putAll(remoteLocks);

			Map<RepoPath, LfsLock> localLocks = readLocks(localFile, true);

			// Example: remote holds path a with id 1 and local holds a with id 1, so a maps to the
			// local lock. A local lock on b with id 2 and no remote entry is not added.
			for (RepoPath path : localLocks.keySet())
			{
				LfsLock localLock = localLocks.get(path);
				LfsLock remoteLock = remoteLocks.get(path);

				// merge matching locks (same id) to have the correct 'ours' status
				if (remoteLock != null && Objects.equals(remoteLock.getId(), localLock.getId()))
				{
					locks.put(path, localLock);
				}
			}

			return new LfsLocksCache(locks);
		}
		else
		{
			return EMPTY;
		}
	}

	@SneakyThrows
	public static Map<RepoPath, LfsLock> readLocks(File file, boolean ours)
	{
		// A missing file, a directory or a zero-length file gives an immutable empty map, which
		// callers must not modify.
		if (!file.isFile() || file.length() == 0)
			return Collections.emptyMap();

		Map<RepoPath, LfsLock> locks = new HashMap<RepoPath, LfsLock>();

		JSONArray array;
		try
		{
			JSONParser parser = new JSONParser();
			Object data;
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
			{
				data = parser.parse(reader);
			}

			// Any top-level value other than an array is logged and yields an empty but mutable
			// map.
			array = data instanceof JSONArray ? (JSONArray) data : null;
			if (array == null)
			{
				LOG.debug("Unexpected JSON type '" + (data != null ? data.getClass() : null) + "' for LFS locks-cache");
				return locks;
			}
		}
		catch (IOException | ParseException e)
		{
			throw new RepositoryException(e);
		}

		for (Object item : array)
		{
			if (!(item instanceof JSONObject))
			{
				LOG.debug("Unexpected JSON type '" + (item != null ? item.getClass() : null) + "' for LFS locks-cache entry");
				continue;
			}

			JSONObject entry = (JSONObject) item;
			try
			{
				// A failure reading any field or the date only skips this entry; the loop goes on
				// with the rest.
				String id = (String) JsonUtil.getValue(entry, "id", String.class);
				RepoPath path = RepoPath.parse((String) JsonUtil.getValue(entry, "path", String.class));
				// for ours locks, the owner name is optional
				String userName = ours ?
					(String) JsonUtil.getOptionalValue(entry, "owner/name", String.class) :
					(String) JsonUtil.getValue(entry, "owner/name", String.class);
				Date dateTime = parseDate(entry, "locked_at");
				// If two entries share a path, the later one overwrites the earlier.
				locks.put(path, new LfsLock(id, path, userName, dateTime, ours));
			}
			catch (IOException | java.text.ParseException e)
			{
				LOG.debug(e.getMessage());
				continue;
			}
		}

		return locks;
	}

	private final Map<RepoPath, LfsLock> locks;

	/**
	 * Keeps the given map as is; lockFor returns null for any path without a lock.
	 */
	private LfsLocksCache(Map<RepoPath, LfsLock> locks)
	{
		this.locks = locks;
	}

	@Nullable
	public LfsLock lockFor(@NotNull RepoPath path)
	{
		return locks.get(path);
	}

	/**
	 * Example: a value with a fractional part fails the seconds pattern and is parsed again with
	 * the millis pattern. If that also fails, its exception reaches readLocks, which skips the
	 * entry.
	 */
	private static Date parseDate(JSONObject entry, String key) throws java.text.ParseException
	{
		try
		{
			return SECONDS_FORMAT.get().parse((String) JsonUtil.getValue(entry, key, String.class));
		}
		catch (java.text.ParseException e)
		{
			return MILLIS_FORMAT.get().parse((String) JsonUtil.getValue(entry, key, String.class));
		}
	}
}
