package norterex;

/** The SWT resources of one window's panels; the colors they use hold no system resources, so there is nothing to release. */
public final class Resources {
}
