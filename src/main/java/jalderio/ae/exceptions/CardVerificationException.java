package jalderio.ae.exceptions;

/**
 * A card that failed a genuineness or ciphered-PIN check, raised with its error code.
 */
public class CardVerificationException extends StatusException {
	private static final long serialVersionUID = 1L;

	public CardVerificationException(long errorCode) {
		super(errorCode);
	}
}
