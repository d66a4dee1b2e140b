package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the blame view shows: the file's lines at the blamed commit, each with the revision that introduced it.
 * The view reads nothing else of it yet, so file, reporter, cache and git are not kept.
 */
public final class AnnotationModel {
    private final Label label;
    private final List<BlameLine> lines;

    public AnnotationModel(@NotNull RepositoryFile file, @NotNull Reporter reporter, @NotNull LineStructure structure,
                           @NotNull Label label, @NotNull AnnotationCache cache, @NotNull String gitExecutable) {
        this.label = label;
        this.lines = structure.getNewestLines();
    }

    @NotNull
    public Label getLabel() {
        return label;
    }

    @NotNull
    public List<BlameLine> getLines() {
        return lines;
    }
}
