package jalderio.ae.pki;

import jalderio.ae.exceptions.StatusException;

import java.security.cert.Certificate;

/**
 * The certificates of a card: the sign certificate first, the auth certificate second.
 * Subclasses read them from the card in loadCertificates.
 */
public abstract class CardCertificates {
	protected Certificate firstCertificate;
	protected Certificate secondCertificate;

	public abstract void loadCertificates() throws StatusException;

	/**
	 * @return the auth certificate, the one that identifies the card holder
	 */
	public Certificate getCertificate() {
		return secondCertificate;
	}

	public Certificate getSecondCertificate() {
		return secondCertificate;
	}

	/**
	 * @return the sign certificate
	 */
	public Certificate getIssuerCertificate() {
		return firstCertificate;
	}
}
