package norterex;

/** The refs the Log view queued; passed on to the upstream lookup, which reads only the commit net yet. */
public final class RefQueue {
}
