/*
 * Keeps a repository's pending SVN cherry-pick as text in a file in the admin directory.
 * forRepository reads that file once and holds the text in memory. getPending parses the text on
 * every call. addPending merges new revisions with any pending ones and writes the result, and
 * clear empties it. save deletes the file when the text is empty and otherwise overwrites it in
 * UTF-8.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manager for a pending SVN cherry-pick
 */
public class PendingSvnCherryPick
{
	public static PendingSvnCherryPick forRepository(@NotNull RepositoryHandle repo)
	{
		return new PendingSvnCherryPick(repo, readFile(repo));
	}

	private final RepositoryHandle repository;

	private String pendingContent;

	private PendingSvnCherryPick(@NotNull RepositoryHandle repo, @NotNull String pendingContent)
	{
		this.pendingContent = pendingContent;
		this.repository = repo;
	}

	@Nullable
	public SvnCherryPickState getPending()
	{
		SvnCherryPickState state;
		try
		{
			state = SvnCherryPickCodec.parse(pendingContent);
		}
		catch (SvnCherryPickParseException e)
		{
			// Text that cannot be parsed counts as nothing pending instead of an error.
			return null;
		}

		// only a state with revisions counts as pending
		return state.getRevisions() != null ? state : null;
	}

	public void addPending(@NotNull SvnCherryPickState state) throws RepositoryException
	{
		// Precondition: the state to add must carry revisions.
		Checks.check(state.getRevisions() != null);

		SvnCherryPickState existing = getPending();
		if (existing != null)
		{
			RevisionSet existingRevisions = existing.getRevisions();
			RevisionSet newRevisions = state.getRevisions();
			try
			{
				// Union of the new and existing revisions; a failing union is rethrown as
				// RepositoryException.
				state = SvnCherryPickState.of(newRevisions.union(existingRevisions));
			}
			catch (RevisionSetException e)
			{
				throw new RepositoryException(e);
			}
		}

		// The text in memory changes before save, so if writing fails, memory and file no longer
		// match.
		pendingContent = SvnCherryPickCodec.format(state, "");
		save();
	}

	public void clear() throws RepositoryException
	{
		pendingContent = "";
		save();
	}

	private void save() throws RepositoryException
	{
		try
		{
			File file = pendingFile(repository);
			// Deleting instead of writing an empty file makes the next read find nothing pending.
			if (StringSupport.isEmpty(pendingContent))
			{
				FileSupport.delete(file);
			}
			else
			{
				try (OutputStream os = new FileOutputStream(file))
				{
					os.write(pendingContent.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		catch (IOException e)
		{
			throw new RepositoryException(e);
		}
	}

	private static File pendingFile(RepositoryHandle repo)
	{
		File adminDir = GitRepository.getAdminDirFor(repo.getRoot());
		return new File(adminDir, "NORTEREX_PENDING_SVN_CHERRY_PICK");
	}

	@NotNull
	@SneakyThrows
	private static String readFile(RepositoryHandle repo)
	{
		File file = pendingFile(repo);
		// A missing or unreadable file gives empty text.
		if (!file.canRead())
			return "";

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try (FileInputStream in = new FileInputStream(file))
			{
				FileSupport.copy(in, baos);
			}

			return new String(baos.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new RepositoryException(e);
		}
	}
}
