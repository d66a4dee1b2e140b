package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories the user has added, stored in repositories.yml as the list of their
 * directories under "repositories".
 */
public final class RepositoryRegistry implements RepositoryManager {
    private final SettingsData data;

    public RepositoryRegistry(@NotNull SettingsData data) {
        this.data = data;
    }

    @NotNull
    public List<File> getRepositories() {
        final List<File> repositories = new ArrayList<>();
        if (data.get("repositories") instanceof List<?> list) {
            for (Object path : list) {
                repositories.add(new File(String.valueOf(path)));
            }
        }
        return repositories;
    }

    @Override
    public Set<File> getKnownWorkTrees() {
        return new HashSet<>(getRepositories());
    }

    /** Adds a repository not listed yet; true if added (the caller saves the settings). */
    public boolean add(@NotNull File repository) {
        final List<Object> paths = data.get("repositories") instanceof List<?> list ? new ArrayList<>(list) : new ArrayList<>();
        if (paths.contains(repository.getPath())) {
            return false;
        }
        paths.add(repository.getPath());
        data.set("repositories", paths);
        return true;
    }
}
