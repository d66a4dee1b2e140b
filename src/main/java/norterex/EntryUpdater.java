package norterex;

/**
 * @return true, if changed
 */
interface EntryUpdater
{
	/**
	 * Called under the cache lock. Return true only when the cache should be marked dirty and
	 * listeners notified.
	 */
	boolean change(CacheEntry e);
}
