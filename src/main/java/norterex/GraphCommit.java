/*
 * A JGit RevCommit that also serves as the CommitInfo for a commit. Details come from
 * CommitInfoFactory, and parents are exposed as a lazily built array.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.Nullable;

class GraphCommit extends RevCommit implements CommitInfo {
	private GraphCommit[] parents;
	/** The repository the commit was selected in (set by the graph that selects it). */
	RepositoryPath repositoryPath;

	protected GraphCommit(AnyObjectId id) {
		super(id);
	}

	public RepositoryPath getRepositoryPath() {
		return this.repositoryPath;
	}

	@Override
	public CommitId getCommitId() {
		return ObjectIds.toCommitId(this);
	}

	@Override
	public CommitDetails getInfo(@Nullable WorktreeState cache) {
		return CommitInfoFactory.create(this, cache);
	}

	@Override
	public CommitInfo[] getParentCommits() {
		// Built on the first call and cached; the cast requires parentsOf to return a
		// GraphCommit[].
		if (this.parents == null) {
			this.parents = (GraphCommit[]) RevCommits.parentsOf(this);
		}

		return this.parents;
	}

	@Override
	public ObjectId getTreeId() {
		return super.getTree();
	}

	@Override
	public AnyObjectId getObjectId() {
		return super.toObjectId();
	}
}
