package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/** A repository with a working tree, as status readers need it. */
public interface RepositoryHost {
    @NotNull
    File getRootDir();

    @NotNull
    Repository getRepository();
}
