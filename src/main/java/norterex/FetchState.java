package norterex;

/** When each registered repository was last fetched in the background, kept for this session. */
public final class FetchState {
}
