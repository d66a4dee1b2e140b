package norterex;

/** What a commit's details are read with besides its walk (CheckoutHistory). */
public interface CommitReader {
}
