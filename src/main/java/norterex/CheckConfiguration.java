package norterex;

import java.util.List;

/** The checks run before a commit is made, in order. */
public record CheckConfiguration(List<CheckDefinition> checks) {
    public List<CheckDefinition> getChecks() {
        return checks;
    }
}
