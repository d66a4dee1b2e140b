/*
 * Opens environments through the interface's default createClientEnvironment; it stores none of
 * its constructor arguments.
 */
package norterex;

public final class ClientFactory implements ClientEnvironmentFactory {
    public ClientFactory(Object gitSettings, boolean unused, ErrorHandler errorHandler) {
    }
}
