package norterex;

import org.jetbrains.annotations.Nullable;

/** A blame walk's comparison with a parent: a step, or (no step) the commit and path to walk on to. */
record BlameComparison(@Nullable BlameStep getStep, @Nullable CommitInfo getCommit, @Nullable FilePath getPath) {
}
