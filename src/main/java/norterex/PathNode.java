package norterex;

import org.jetbrains.annotations.Nullable;

/** A path a view offers its commands, shown in a log mode, at the commit it stands for (none: as it is now). */
public record PathNode(FilePath getFilePath, @Nullable CommitId commit, LogMode getLogMode) {
}
