package app.activation;

/**
 * A failed activation, detach or upload step: a numeric error code (read by ErrorMessages) and a
 * message for the user.
 */
public class ActivationException extends Exception {

    private final int errorCode;

    public ActivationException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns this so the cause can be attached inside a throw expression. initCause throws
     * IllegalStateException if a cause is already set.
     */
    public ActivationException withCause(Throwable cause) {
        initCause(cause);
        return this;
    }
}
