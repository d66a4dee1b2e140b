/*
 * Exercises RepositoryDetailsCache under a temporary settings root: change notifications, saving
 * to "repository-cache", and which fields survive a reload. A forced save with no changes since
 * the last save writes nothing, while save(false) writes the file anyway. It also checks that a
 * legacy "repository-cache.xml" is converted once into the new file, and that a legacy file it
 * cannot read is kept while the cache starts empty.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The repository details cache written to its settings root and read back, and the legacy XML converted. */
class RepositoryDetailsCacheTest {
    @TempDir
    Path root;

    @Test
    void savesAndLoadsPersistedDetails() throws Exception {
        // Each update records "changed" from the create callback and then "listener"; the six
        // updates other than markFetched give six pairs.
        final List<String> events = new ArrayList<>();
        final RepositoryDetailsCache cache = RepositoryDetailsCache.create(root, () -> events.add("changed"));
        cache.addListener(() -> events.add("listener"));
        // The paths serve only as keys and do not need to exist.
        final File a = new File("/repos/a");
        final File b = new File("/repos/b");

        cache.updateBranch(a, true, "main", false);
        cache.setAheadBehind(a, 2, 3, "main");
        cache.setIncomingRemoteCommits(a, true);
        cache.setAheadBehind(b, 1, 0, "main");
        cache.markFetched(b);   // timestamps are not persisted and notify nobody
        cache.setMarked(b, true);
        cache.updateTaskCount(b, true);
        assertTrue(cache.isBusy(b));
        assertEquals(List.of("changed", "listener", "changed", "listener", "changed", "listener",
                             "changed", "listener", "changed", "listener", "changed", "listener"), events);
        assertTrue(cache.getDetails(b, false).getLastFetched() > 0);
        // Counts belong to the branch they were computed for.
        cache.updateBranch(b, false, "topic", true);
        assertEquals(0, cache.getDetails(b, false).getAhead());

        // The first save writes the file, which is then deleted to find out whether the next save
        // writes again.
        cache.save(true);
        final Path file = root.resolve("repository-cache");
        Files.delete(file);
        cache.save(true);   // nothing changed since the last save
        assertFalse(Files.exists(file));
        cache.save(false);
        assertTrue(Files.size(file) > 0);

        final RepositoryDetailsCache loaded = RepositoryDetailsCache.create(root, () -> { });
        final RepositoryDetails da = loaded.getDetails(a, false);
        // updateBranch's second and fourth arguments come back as local modifications and bare,
        // along with the counts and the incoming flag.
        assertEquals(List.of(2, 3, true, true, false, "main"),
                     List.of(da.getAhead(), da.getBehind(), da.hasLocalModifications(),
                             da.hasIncomingRemoteCommits(), da.isBare(), da.getBranch()));
        final RepositoryDetails db = loaded.getDetails(b, false);
        assertEquals("topic", db.getBranch());
        assertTrue(db.isBare());
        // The marked flag, the task count and the fetch time are not restored after a reload.
        assertFalse(db.isMarked() || loaded.isBusy(b) || db.getLastFetched() != 0);
        // db, fetched before this update, now shows ahead 1, because the persisted counts belong
        // to main again.
        loaded.updateBranch(b, false, "main", true);   // the counts' branch was kept too
        assertEquals(1, db.getAhead());
        // An unknown repository yields null unless the second argument is true, in which case an
        // entry is returned.
        assertNull(loaded.getDetails(new File("/repos/c"), false));
        assertNotNull(loaded.getDetails(new File("/repos/c"), true));
    }

    @Test
    void convertsLegacyXmlOnce() throws Exception {
        final Path legacy = root.resolve("repository-cache.xml");
        // x has typed values. y has untyped values, _NULL_ types and an empty localModifications
        // element. version is a non-details entry.
        Files.writeString(legacy, """
            <repository-cache>
              <entry name="root-/repos/x" title="@Details">
                <ahead value="4" type="int"/>
                <behind value="1" type="int"/>
                <branch value="dev" type="string"/>
                <bare value="false" type="boolean"/>
                <aheadBehindBranch value="dev" type="string"/>
                <localModifications value="true" type="boolean"/>
                <incomingRemoteCommits value="false" type="boolean"/>
              </entry>
              <entry name="root-/repos/y" title="@Details">
                <ahead value="0"/><behind value="0"/><branch type="_NULL_"/><bare value="true"/>
                <aheadBehindBranch type="_NULL_"/><localModifications/><incomingRemoteCommits value="true"/>
              </entry>
              <entry name="version" title="@Other"/>
            </repository-cache>
            """);

        RepositoryDetailsCache cache = RepositoryDetailsCache.create(root, () -> { });
        // Conversion deletes the legacy file and writes the new one.
        assertFalse(Files.exists(legacy));
        assertTrue(Files.exists(root.resolve("repository-cache")));
        // The checks run twice: first on the converted cache, then on one loaded from the new
        // file.
        for (int i = 0; i < 2; i++) {
            final RepositoryDetails x = cache.getDetails(new File("/repos/x"), false);
            assertEquals(List.of(4, 1, "dev", true, false, false),
                         List.of(x.getAhead(), x.getBehind(), x.getBranch(), x.hasLocalModifications(),
                                 x.hasIncomingRemoteCommits(), x.isBare()));
            final RepositoryDetails y = cache.getDetails(new File("/repos/y"), false);
            assertNull(y.getBranch());
            assertTrue(y.isBare() && y.hasIncomingRemoteCommits());
            // The empty localModifications element reads as false.
            assertFalse(y.hasLocalModifications());
            // The non-details entry does not become a repository.
            assertNull(cache.getDetails(new File("version"), false));
            cache = RepositoryDetailsCache.create(root, () -> { });   // now from the converted file
        }
    }

    @Test
    void keepsBrokenLegacyFileAndStartsEmpty() throws Exception {
        final Path legacy = root.resolve("repository-cache.xml");
        // A details entry with no child elements cannot be converted, so the cache stays empty,
        // the legacy file is kept and no new file is written.
        Files.writeString(legacy, "<repository-cache><entry name=\"root-/r\" title=\"@Details\"/></repository-cache>");
        final RepositoryDetailsCache cache = RepositoryDetailsCache.create(root, () -> { });
        assertNull(cache.getDetails(new File("/r"), false));
        assertTrue(Files.exists(legacy));
        assertFalse(Files.exists(root.resolve("repository-cache")));
    }
}
