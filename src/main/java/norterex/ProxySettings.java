package norterex;

/** The proxy for outgoing connections; none is configured, so connections go direct. */
public final class ProxySettings {
}
