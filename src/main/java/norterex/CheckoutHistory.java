package norterex;

/** The checkouts of the Log's repository, as the commits' details read them. */
public class CheckoutHistory implements CommitReader {
}
