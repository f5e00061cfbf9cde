package jalderio.ae.exceptions;

/**
 * A card failure, raised with the card's error code.
 */
public class CardException2 extends StatusException {
	private static final long serialVersionUID = 1L;

	public CardException2(long errorCode) {
		super(errorCode);
	}
}
