package unnamed;

/**
 * Stand-in for the parameters class of the JSON-RPC client library the app was built with (no registry
 * serves it). Mode is the protocol choice given to RemoteCall.create; DEFAULT is JSON-RPC 2.0.
 */
public final class RemoteConfig {

    public enum Mode {
        DEFAULT
    }

    private RemoteConfig() {
    }
}
