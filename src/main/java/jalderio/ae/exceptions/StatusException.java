/*
 * Carries a numeric error code with the message. The code-only constructor takes its message from
 * ExceptionCodes.getErrorName, and the message-only constructor uses UNKNOWN_ERROR_EXCEPTION.
 * Wrapping another exception also uses UNKNOWN_ERROR_EXCEPTION, unless the cause is a
 * StatusException, whose code is kept.
 */
package jalderio.ae.exceptions;

/**
 * A failure with a numeric error code from ExceptionCodes.
 */
public class StatusException extends Exception {
	private static final long serialVersionUID = 1L;
	private long errorCode;

	public StatusException(long errorCode) {
		this(ExceptionCodes.getErrorName(errorCode), errorCode);
	}

	public StatusException(String message) {
		this(message, ExceptionCodes.UNKNOWN_ERROR_EXCEPTION);
	}

	public StatusException(String message, long errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public StatusException(Exception cause) {
		super(cause);
		this.errorCode = cause instanceof StatusException ? ((StatusException) cause).errorCode
				: ExceptionCodes.UNKNOWN_ERROR_EXCEPTION;
	}

	public long getErrorCode() {
		return errorCode;
	}
}
