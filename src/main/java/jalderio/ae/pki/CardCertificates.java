package jalderio.ae.pki;

import jalderio.ae.exceptions.StatusException;

import java.security.cert.Certificate;

/**
 * The certificates of a card: the sign certificate and the auth certificate, the one that
 * identifies the card holder. Subclasses read them from the card in loadCertificates.
 */
public abstract class CardCertificates {
	protected Certificate signCertificate;
	protected Certificate authCertificate;

	public abstract void loadCertificates() throws StatusException;

	public Certificate getSignCertificate() {
		return signCertificate;
	}

	public Certificate getAuthCertificate() {
		return authCertificate;
	}
}
