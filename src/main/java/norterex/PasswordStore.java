package norterex;

/** The stored credentials; its members come with the code that reads them. */
public interface PasswordStore {
}
