package norterex;

/** Whether the network can be reached; its members come with the code that asks. */
public interface NetworkStatus {
}
