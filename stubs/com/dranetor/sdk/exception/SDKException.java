// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.exception;

/** The SDK's checked exception. */
public class SDKException extends Exception {
    public SDKException(String message) {
        super(message);
    }

    public SDKException(String message, Throwable cause) {
        super(message, cause);
    }

    /** No object has the given ID. */
    public static class InvalidObjectID extends SDKException {
        public InvalidObjectID(int id) {
            super("Invalid object ID: " + id);
        }
    }

    /** An unexpected failure, with its cause. */
    public static class Unexpected extends SDKException {
        public Unexpected(Throwable cause) {
            super("Unexpected error: " + cause, cause);
        }
    }
}
