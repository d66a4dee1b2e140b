/*
 * Writes remote and local LFS lock files into a fresh repository's git folder and checks what
 * LfsLocksCache.load makes of them. A remote lock counts as ours when the local file holds the
 * same id. Remote entries lacking an owner or id, or with a time that strict parsing refuses, are
 * dropped, and so are local locks the remote file lacks. Null and number elements do not stop
 * loading. The test also checks that concurrent loads agree, that a null remote file yields no
 * locks, that malformed JSON throws, and that a folder that is not a repository has no local lock
 * file.
 */
package norterex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** LFS locks read from a repository's remote and local lock files and merged by id. */
class LfsLocksCacheTest {
    @TempDir
    Path tmp;

    @Test
    void mergesLocalIntoRemoteLocksById() throws Exception {
        final File dir = tmp.resolve("repo").toFile();
        Git.init().setDirectory(dir).call().close();
        // The lock files live in a norterex folder inside the .git directory.
        final Path data = dir.toPath().resolve(".git/norterex");
        Files.createDirectories(data);
        // Entries 2 and 3 cover offsets and milliseconds that parse, entries 4 to 6 are invalid in
        // different ways, and the trailing null and 7 are not objects.
        Files.writeString(data.resolve("lfs-locks-remote"), """
            [ {"id": "1", "path": "art/a.psd", "owner": {"name": "Ann"}, "locked_at": "2024-03-01T10:00:00Z"},
              {"id": "2", "path": "b.bin", "owner": {"name": "Bob"}, "locked_at": "2024-03-01T10:00:00.250+01:00"},
              {"id": "3", "path": "c.bin", "owner": {"name": "Cy"}, "locked_at": "2024-03-01T10:00:00+00:00"},
              {"id": "4", "path": "no-owner.bin", "owner": null, "locked_at": "2024-03-01T10:00:00Z"},
              {"id": "5", "path": "nanos.bin", "owner": {"name": "Di"}, "locked_at": "2024-03-01T10:00:00.123456789Z"},
              {"id": null, "path": "no-id.bin", "owner": {"name": "Ed"}, "locked_at": "2024-03-01T10:00:00Z"},
              null, 7 ]
            """);
        Files.writeString(data.resolve("lfs-locks-local"), """
            [ {"id": "1", "path": "art/a.psd", "owner": null, "locked_at": "2024-03-01T10:00:00Z"},
              {"id": "9", "path": "b.bin", "locked_at": "2024-03-01T10:00:00Z"},
              {"id": "8", "path": "gone.bin", "locked_at": "2024-03-01T10:00:00Z"} ]
            """);

        try (ClientEnvironment env = new ClientEnvironment(dir, null)) {
            final LfsLocksCache locks = LfsLocksCache.load(env.getGitRepository());
            final LfsLock a = locks.lockFor(RepoPath.parse("art/a.psd"));
            assertTrue(a.isOurs());          // same id in both files
            assertNull(a.getOwnerName());    // the local entry wins, and ours need no owner
            assertEquals(new Date(1709287200000L), a.getLockedAt());
            final LfsLock b = locks.lockFor(RepoPath.parse("b.bin"));
            assertFalse(b.isOurs());         // another id locally: the remote lock stands
            assertEquals("Bob", b.getOwnerName());
            // The +01:00 offset puts b one hour before a's UTC time and the .250 fraction adds 250
            // ms back, so the two expected values differ by 3,599,750 ms.
            assertEquals(new Date(1709283600250L), b.getLockedAt());
            assertFalse(locks.lockFor(RepoPath.parse("c.bin")).isOurs());
            // Loads on several threads at once each read the same times.
            final ExecutorService pool = Executors.newFixedThreadPool(4);
            final List<Future<Date>> times = new ArrayList<>();
            for (int i = 0; i < 400; i++) {
                // Each task loads its own cache, so the loads overlap on the same files.
                times.add(pool.submit(() -> LfsLocksCache.load(env.getGitRepository()).lockFor(RepoPath.parse("b.bin")).getLockedAt()));
            }
            for (Future<Date> time : times) {
                assertEquals(new Date(1709283600250L), time.get());
            }
            pool.shutdown();
            // Remote-only entries lacking an owner or id, or with a time strict parsing refuses, are skipped,
            // and so are local locks the server does not know.
            for (String skipped : new String[] {"no-owner.bin", "nanos.bin", "no-id.bin", "gone.bin"}) {
                assertNull(locks.lockFor(RepoPath.parse(skipped)), skipped);
            }

            // A remote file holding JSON null loads as no locks at all, while truncated JSON
            // throws RepositoryException.
            Files.writeString(data.resolve("lfs-locks-remote"), "null");
            assertNull(LfsLocksCache.load(env.getGitRepository()).lockFor(RepoPath.parse("art/a.psd")));
            Files.writeString(data.resolve("lfs-locks-remote"), "[ {");
            assertThrows(RepositoryException.class, () -> LfsLocksCache.load(env.getGitRepository()));
        }
        // The plain folder is not a repository, so there is no local lock file path and lookups
        // find nothing.
        try (ClientEnvironment env = new ClientEnvironment(tmp.resolve("plain").toFile(), null)) {
            assertNull(LfsLocksCache.localLocksFile(env.getGitRepository()));
            assertNull(LfsLocksCache.load(env.getGitRepository()).lockFor(RepoPath.parse("art/a.psd")));
        }
    }
}
