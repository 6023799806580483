package rpc;

/**
 * A call to the RPC server failed: it could not be reached, or it answered with a fault or with
 * something that is not an answer.
 */
public class RpcException extends Exception {

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
