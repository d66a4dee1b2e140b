package norterex;

/** {@link GitStatusProvider} under the name the commit dialog is given. */
public interface CommitFileProvider extends GitStatusProvider {
}
