/*
 * Keeps per-directory RepositoryDetails in memory and persists them to a binary cache file in the
 * profile directory. The constructor loads that file, or converts an older XML file into it. Every
 * mutator goes through update, which applies an EntryUpdater under the object lock and sets dirty
 * when the updater reports a change. Afterwards, outside the lock, update notifies the
 * ChangeNotifier and a copy of the listener list. save copies the entries under the lock and
 * writes them outside it to a temp file that is then moved into place.
 */
package norterex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryDetailsCache implements RepositoryCache
{
	private static final Logger LOG = LogRegistry.getLog("norterex.repository.cache");
	/**
	 * Written at the start of every cache file; readCache rejects any file whose leading bytes
	 * differ.
	 */
	private static final byte[] CACHE_SIGNATURE = "norterex-repository-details-cache".getBytes(StandardCharsets.UTF_8);

	@NotNull
	public static RepositoryDetailsCache create(Path profileDir, ChangeNotifier changeNotifier)
	{
		return new RepositoryDetailsCache(profileDir.resolve("repository-cache"), changeNotifier);
	}

	private final Path cacheFile;
	private final ChangeNotifier changeNotifier;
	private final List listeners = new ArrayList();
	private final Map entries = new HashMap();
	/**
	 * Set when an updater reports a change and cleared when save takes its snapshot, so save(true)
	 * skips the write if no updater has reported a change since then.
	 */
	private boolean dirty;

	private RepositoryDetailsCache(Path cacheFile, ChangeNotifier changeNotifier)
	{
		this.cacheFile = cacheFile;
		this.changeNotifier = changeNotifier;

		// On an IOException from reading, converting or writing, the error is logged and the cache
		// keeps whatever entries were already added. A failed readCache adds nothing, because it
		// fills its own map first.
		try
		{
			if (Files.isRegularFile(cacheFile))
			{
				entries.putAll(readCache(cacheFile));
			}
			else
			{
				// Convert a legacy XML-based cache file
				final Path legacyFile = cacheFile.getParent().resolve("repository-cache.xml");

				if (Files.isRegularFile(legacyFile))
				{
					LOG.info("Converting " + legacyFile + " to " + cacheFile);

					entries.putAll(readLegacyXml(legacyFile));

					writeCache(cacheFile, entries);
					// The legacy file is deleted only after writeCache succeeds, so a failed write
					// leaves it in place to be converted again on the next start.
					FileDeleter.delete(new ArrayList(Collections.singletonList(legacyFile)));
				}
			}
		}
		catch (IOException e)
		{
			LOG.error(e.getMessage(), e);
		}
	}

	@Override
	@Nullable
	public synchronized RepositoryDetails getDetails(@NotNull File dir, boolean createIfNotPresent)
	{
		// Creating an entry here neither sets dirty nor notifies anyone; without
		// createIfNotPresent, an unknown directory gives null.
		return createIfNotPresent ? getOrCreateEntry(dir) : (RepositoryDetails)entries.get(dir);
	}

	@Override
	public synchronized boolean isBusy(@NotNull File dir)
	{
		final CacheEntry entry = (CacheEntry)entries.get(dir);
		return entry != null && entry.taskCount > 0;
	}

	// ---------------------------------------------------------------------------------------------------

	@Override
	public void setAheadBehind(@NotNull final File dir, final int ahead, final int behind, @Nullable final String branch)
	{
		update(dir, new EntryUpdater()
		{
			public boolean change(CacheEntry entry)
			{
				return entry.setAheadBehind(ahead, behind, branch);
			}
		});
	}

	@Override
	public void updateBranch(@NotNull File dir, final boolean localModifications, @NotNull final String branch, final boolean bare)
	{
		update(dir, new EntryUpdater()
		{
			@Override
			public boolean change(final CacheEntry entry)
			{
				entry.lastFetched = System.currentTimeMillis();
				// Uses the non-short-circuit | so that all three setters run; with ||, a changed
				// modification flag would skip the branch and bare updates. lastFetched is
				// refreshed on every call but does not count as a change by itself.
				return
					entry.setLocalModifications(localModifications)
					|
					entry.setBranch(branch)
					|
					entry.setBare(bare);
			}
		});
	}

	@Override
	public void setIncomingRemoteCommits(@NotNull File dir, final boolean incomingRemoteCommits)
	{
		update(dir, new EntryUpdater()
		{
			@Override
			public boolean change(final CacheEntry entry)
			{
				return entry.setIncomingRemoteCommits(incomingRemoteCommits);
			}
		});
	}

	@Override
	public void updateTaskCount(@NotNull File dir, final boolean increment)
	{
		update(dir, new EntryUpdater()
		{
			@Override
			public boolean change(CacheEntry entry)
			{
				entry.taskCount += increment ? 1 : -1;
				// Always reported as a change, so every increment or decrement marks the cache
				// dirty and notifies listeners, although taskCount is never written to the file.
				return true;
			}
		});
	}

	@Override
	public void setMarked(@NotNull File dir, final boolean marked)
	{
		update(dir, new EntryUpdater()
		{
			@Override
			public boolean change(CacheEntry entry)
			{
				entry.marked = marked;
				return true;
			}
		});
	}

	@Override
	public void markFetched(@NotNull File dir)
	{
		final long time = System.currentTimeMillis();

		update(dir, new EntryUpdater()
		{
			@Override
			public boolean change(CacheEntry entry)
			{
				entry.lastFetched = time;
				// Returning false stores the time in memory only. dirty is left as it was, and
				// neither the notifier nor the listeners are told. markChecked and markAccessed
				// below behave the same way.
				return false;
			}
		});
	}

	@Override
	public void markChecked(@NotNull File dir)
	{
		final long time = System.currentTimeMillis();

		update(dir, new EntryUpdater()
		{
			@Override
			public boolean change(CacheEntry entry)
			{
				entry.lastChecked = time;
				return false;
			}
		});
	}

	@Override
	public void markAccessed(@NotNull File dir)
	{
		final long time = System.currentTimeMillis();

		update(dir, new EntryUpdater()
		{
			@Override
			public boolean change(CacheEntry entry)
			{
				entry.lastAccess = time;
				return false;
			}
		});
	}

	@Override
	public synchronized void addListener(@NotNull CacheListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public synchronized void removeListener(@NotNull CacheListener listener)
	{
		listeners.remove(listener);
	}

	// ---------------------------------------------------------------------------------------------------

	public void save(boolean onlyIfDirty)
	{
		// The snapshot copies each entry under the lock, so the file write below runs without the
		// lock while updaters keep changing the live entries.
		final Map entries = new HashMap();

		synchronized (this)
		{
			if (onlyIfDirty && !dirty)
				return;

			for (Iterator it = this.entries.keySet().iterator(); it.hasNext();)
			{
				final File dir = (File)it.next();
				final CacheEntry entry = (CacheEntry)this.entries.get(dir);
				entries.put(dir, CacheEntry.copy(entry));
			}

			// Cleared before the write. If writeCache then throws, the error is only logged, and
			// save(true) writes nothing more until another change sets dirty.
			this.dirty = false;
		}

		try
		{
			LOG.debug("Writing " + cacheFile);
			writeCache(cacheFile, entries);
		}
		catch (IOException e)
		{
			LOG.error(e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------------------------------------------

	private void update(final File dir, final EntryUpdater updater)
	{
		boolean changed;

		synchronized (this)
		{
			// Because of getOrCreateEntry, any update leaves an entry for dir in the map, even one
			// that reports no change.
			changed = updater.change(getOrCreateEntry(dir));
			this.dirty |= changed;
		}

		if (!changed)
			return;

		this.changeNotifier.setChanged();

		final List listeners;
		synchronized (this)
		{
			// Listeners are copied under the lock, so adding or removing one during notification
			// does not affect this loop.
			listeners = new ArrayList(this.listeners);
		}

		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			final CacheListener listener = (CacheListener)it.next();
			listener.onChanged();
		}
	}

	@NotNull
	private CacheEntry getOrCreateEntry(@NotNull File dir)
	{
		// Callers must hold this object's lock; both getDetails and update do.
		CacheEntry entry = (CacheEntry)this.entries.get(dir);
		if (entry == null)
		{
			entry = new CacheEntry();
			this.entries.put(dir, entry);
		}

		return entry;
	}

	// ---------------------------------------------------------------------------------------------------

	private static Map readCache(Path cacheFile) throws IOException
	{
		final Map entries = new HashMap();

		try (final DataInputStream in = new DataInputStream(new FileInputStream(cacheFile.toFile())))
		{
			// Read signature
			final byte[] actualSignatureBytes = new byte[CACHE_SIGNATURE.length];
			// readFully throws on a file shorter than the signature, and a different signature
			// fails the whole load.
			in.readFully(actualSignatureBytes);
			if (!Arrays.equals(actualSignatureBytes, CACHE_SIGNATURE))
				throw new IOException("Invalid cache file '" + cacheFile + "'");

			// Each record after the count holds a UTF path, int ahead, int behind, the encoded
			// branch, boolean bare, the encoded aheadBehindBranch, then the modification and
			// incoming flags. This layout must match writeCache field for field.
			final int entryCount = in.readInt();

			for (int i = 0; i < entryCount; i++)
			{
				final File dir = new File(in.readUTF());

				// Timestamps, taskCount and marked are not stored, so loaded entries start with 0
				// or false for them.
				final CacheEntry entry = new CacheEntry();
				entry.ahead = in.readInt();
				entry.behind = in.readInt();
				entry.branch = PathParser.decodeNullable(in.readUTF());
				entry.bare = in.readBoolean();
				entry.aheadBehindBranch = PathParser.decodeNullable(in.readUTF());
				entry.localModifications = in.readBoolean();
				entry.incomingRemoteCommits = in.readBoolean();
				entries.put(dir, entry);
			}
		}

		return entries;
	}

	private static void writeCache(final Path cacheFile, final Map entries) throws IOException
	{
		// The temp file is created in the cache file's own directory, so the final move stays in
		// that directory and the old cache is replaced only after the new file is fully written.
		final Path tempFile = Files.createTempFile(cacheFile.getParent(), null, null);

		try (final DataOutputStream out = new DataOutputStream(new FileOutputStream(tempFile.toFile())))
		{
			// Write signature
			out.write(CACHE_SIGNATURE);

			final List dirs = SortUtil.sortedList(entries.keySet());

			out.writeInt(dirs.size());

			for (Iterator it = dirs.iterator(); it.hasNext();)
			{
				final File dir = (File)it.next();
				final CacheEntry entry = (CacheEntry)entries.get(dir);

				// Keys are stored as absolute paths, so a relative File key reads back in its
				// absolute form.
				out.writeUTF(dir.getAbsolutePath());
				out.writeInt(entry.ahead);
				out.writeInt(entry.behind);
				out.writeUTF(PathParser.encodeNullable(entry.branch));
				out.writeBoolean(entry.bare);
				out.writeUTF(PathParser.encodeNullable(entry.aheadBehindBranch));
				out.writeBoolean(entry.localModifications);
				out.writeBoolean(entry.incomingRemoteCommits);
			}
		}

		FileMover.move(tempFile, cacheFile);
	}

	// ---------------------------------------------------------------------------------------------------

	/**
	 * Reads the legacy XML-based cache file.
	 *
	 * @param cacheFile
	 * @return map to read into 'entries'
	 * @throws IOException
	 */
	private static Map readLegacyXml(Path cacheFile) throws IOException
	{
		final XmlDocument doc;
		try
		{
			doc = XmlParser.parse(cacheFile.toFile());
		}
		catch (XmlParseException e)
		{
			throw new IOException(e);
		}

		final Map entries = new HashMap();

		final XmlNode root = doc.getRoot();
		if (root instanceof XmlContainer)
		{
			for (Iterator it = ((XmlContainer)root).getChildren().iterator(); it.hasNext();)
			{
				final XmlElement element = (XmlElement)it.next();

				final String key = element.getName();
				// Only children named root-<path> with the title @Details become entries; for
				// example, root-/work/repo becomes the directory /work/repo.
				if (key.startsWith("root-") && "@Details".equals(element.getTitle()))
				{
					final File dir = new File(key.substring("root-".length()));

					final CacheEntry entry = new CacheEntry();
					// A missing field or a non-numeric count throws IOException and aborts the
					// whole conversion.
					entry.ahead = parseInt(getElementValue(element, "ahead"));
					entry.behind = parseInt(getElementValue(element, "behind"));
					entry.branch = getElementValue(element, "branch");
					// A boolean is true only for the exact text true; anything else, including
					// null, gives false.
					entry.bare = "true".equals(getElementValue(element, "bare"));
					entry.aheadBehindBranch = getElementValue(element, "aheadBehindBranch");
					entry.localModifications = "true".equals(getElementValue(element, "localModifications"));
					entry.incomingRemoteCommits = "true".equals(getElementValue(element, "incomingRemoteCommits"));
					entries.put(dir, entry);
				}
			}
		}
		return entries;
	}

	@Nullable
	private static String getElementValue(@NotNull XmlElement parent, @NotNull String name) throws IOException
	{
		final Iterator it = parent.childIterator();
		while (it.hasNext())
		{
			final XmlElement child = (XmlElement)it.next();

			if (!child.getName().equals(name))
				continue;

			// The first child with a matching name wins, and a type attribute of _NULL_ marks a
			// null value.
			return "_NULL_".equals(child.getAttribute("type")) ? null : child.getAttribute("value");
		}

		throw new IOException("Can't find element '" + name + "'");
	}

	private static int parseInt(@Nullable String value) throws IOException
	{
		if (value == null)
			throw new IOException("Invalid int");
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Invalid int");
		}
	}
}
