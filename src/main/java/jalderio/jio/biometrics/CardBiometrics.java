package jalderio.jio.biometrics;

import jalderio.ae.biometrics.BIT;
import jalderio.ae.biometrics.FTP_Image;
import jalderio.ae.biometrics.MocBiometricReader;
import jalderio.ae.exceptions.CardException2;
import jalderio.ae.exceptions.CardVerificationException;
import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;
import jalderio.jio.applications.CardRecordReader;
import jalderio.jio.applications.IdentityAppReader;
import jalderio.jio.readersmgt.CardReader;
import jalderio.jio.utils.CertificateUtils;
import lombok.SneakyThrows;

/**
 * This implementation belongs to a {@link CardReader} object and normally called from the CardReader.getBiometrics method.
 * 
 *         The class represents the reader for biometrics information where it contains the primary and secondary biometrics and fingerprint verification.
 */

public final class CardBiometrics extends MocBiometricReader {

	/**
	 * reader
	 */
	private CardReader reader;
	
	/**
	 * primaryBit
	 */
	private  BIT primaryBit = null;
	
	/**
	 * secondaryBit
	 */
	private  BIT secondaryBit = null;

	/**
	 * Leaves reader null; readTemplate and verifyFingerprint both need the CardReader constructor.
	 */
	public CardBiometrics() {
	};

	public CardBiometrics(CardReader r) {
		reader = r;
	};

	  /**
     * This method is used to read the card templates directly from the chip and check for the primary and secondary biometrics.
     * 
     * 1) call IdentityAppReader(reader.getCard())).selectApplet()
     * 2) If successful, call readBitGroup().
     * 3) If fileData not null set primaryBit, check if set secondaryBit or not
     * 
     */
	@Override
	@SneakyThrows
	public final void readTemplate() throws StatusException {
		IdentityAppReader idApp = null;		
		long retVal;

		try {
			idApp = new IdentityAppReader(reader.getCard());

			// A failed activation maps to SELECT_MOC_APPLICATION_EXCEPTION and null data to
			// MOC_GET_BIT_GROUP_EXCEPTION; either is thrown only if the code is negative.
			if (idApp.selectApplet()) {
				byte[] fileData = idApp.readBitGroup();
				if (fileData == null) {
					retVal = ExceptionCodes.MOC_GET_BIT_GROUP_EXCEPTION;
				} else {

					// byte 5 holds the number of templates; qualifier and finger
					// index of each template are read from fixed offsets
					if (fileData.length <= 5) {
						throw new StatusException(ExceptionCodes.MOC_GET_BIT_GROUP_EXCEPTION);
					}
					byte num = fileData[5];
					// One template reads up to index 27, so it needs at least 28 bytes; two read
					// up to index 66 and need at least 67.
					if ((num > 0 && fileData.length <= 27)
							|| (num > 1 && fileData.length <= 66)) {
						throw new StatusException(ExceptionCodes.MOC_GET_BIT_GROUP_EXCEPTION);
					}
					// num is a signed byte, so counts from 0x80 up are negative and set no
					// template. The fields are only overwritten here, never cleared.
					if (num > 0) {
						primaryBit = new BIT();
						primaryBit.setReferenceDataQualifier(fileData[11]);
						primaryBit.setFingerIndex(fileData[27]);
					}
					if (num > 1) {
						secondaryBit = new BIT();
						secondaryBit
								.setReferenceDataQualifier(fileData[50]);
						secondaryBit.setFingerIndex(fileData[66]);
					}

					retVal = 0;
				}
			} else {
				retVal = ExceptionCodes.SELECT_MOC_APPLICATION_EXCEPTION;
			}

			if (retVal < 0) {
				throw new StatusException(retVal);
			}
		} catch (StatusException bEx) {
			throw bEx;
		} catch (Exception e) {
			throw new StatusException(e);

		}
	}

	/**
	 * This method returns primary BIT
	 * 
	 */
	@Override
	public final BIT getPrimaryBit() {
		// Null until readTemplate finds at least one template.
		return primaryBit;
	}

	/**
	 * This method returns secondary BIT
	 * 
	 */
	@Override
	public final BIT getSecondaryBit() {
		return secondaryBit;
	}

	/**
	 * This method is used to verify fingerprints.
	 * 
	 * 1) Get challenge from server 
	 * 2) Get cardSNumber 
	 * 3) Get Bctyptogram from card
	 * 4) Get ACSN 
	 * 5) Check status 
	 * 6) read FP 
	 * 7) Verify on server
	 * 
	 */
	public final String verifyFingerprint(String fpHex, int width, int height,
			int fingerIndex, SmServiceClient sm) throws StatusException {

		/**
		 * 1) Get challenge from server
		 */
		byte[] challenge = sm.generateChallenge();

		/**
		 * Check parameter null
		 */

		if (challenge == null) {
			// The server challenge must be exactly 8 bytes; the card computes its cryptogram over
			// it below.
			throw new StatusException("Challenge is null",
					ExceptionCodes.SM_GET_CHALLENGE_EXCEPTION);
		} else if (challenge.length != 8) {
			throw new StatusException("Challenge size is not valid: "
					+ challenge.length,
					ExceptionCodes.SM_GET_CHALLENGE_EXCEPTION);
		}

		/**
		 * 2) Get cardSNumber
		 */

		byte[] cardSrNum = reader.getCardChannel().fetchSerialNumber();

		/**
		 * Check parameter null
		 */

		if (cardSrNum == null) {
			// The serial must be 8 bytes; the server uses it with the 12-byte cryptogram to build
			// the 10-byte ACSN.
			throw new StatusException("Card Serial Number  is null.",
					ExceptionCodes.GET_CARD_SERIAL_NUMBER_EXCEPTION);
		} else if (cardSrNum.length != 8) {
			throw new StatusException(
					"Card Serial Number size is not valid: "
							+ cardSrNum.length,
					ExceptionCodes.GET_CARD_SERIAL_NUMBER_EXCEPTION);
		}

		/**
		 * 3) Get Bctyptogram from card
		 */

		byte[] bcCrypt = reader.getCardChannel().getCryptogram(challenge);

		/**
		 * Check parameter null
		 */

		if (bcCrypt == null) {
			throw new StatusException("Card cryptogram is null.",
					ExceptionCodes.E_CARD_CRYPTOGRAM_INVALID);
		} else if (bcCrypt.length != 12) {
			throw new StatusException("Card cryptogram size is not valid: "
					+ bcCrypt.length, ExceptionCodes.E_CARD_CRYPTOGRAM_INVALID);
		}

		/**
		 * 4) Get ACSN
		 */

		byte[] acsn = sm.generateCipheredPin(cardSrNum, bcCrypt);

		/**
		 * Check parameter null
		 */

		if (acsn == null) {
			throw new StatusException("Ciphered PIN is null.",
					ExceptionCodes.SM_GET_CIPHERED_PIN_EXCEPTION);
		} else if (acsn.length != 10) {
			throw new StatusException("Ciphered pin size is not valid: "
					+ acsn.length,
					ExceptionCodes.SM_GET_CIPHERED_PIN_EXCEPTION);
		}

		/**
		 * 5) Check status
		 */

		CardRecordReader cardRecordReader = new CardRecordReader(
				reader.getCard());

		// The ACSN check must pass before fingerprint data is read. A blocked application raises
		// CardException2, a non-genuine card or rejected ciphered PIN raises
		// CardVerificationException, and any other negative code raises StatusException.
		long retVal = cardRecordReader.verifyCipheredPin(acsn);

		if (retVal == ExceptionCodes.ID_APPLICATION_BLOCKED_EXCEPTION) {
			System.out.println("ID Application blocked exception");
			throw new CardException2(retVal);
		} else if (retVal == ExceptionCodes.SM_CARD_NOT_GENUINE_EXCEPTION
				|| retVal == ExceptionCodes.ID_APPLICATION_VERIFY_CIPHERED_PIN_EXCEPTION) {
			throw new CardVerificationException(retVal);
		} else if (retVal < 0) {
			throw new StatusException(retVal);
		}

		/**
		 * 6) Read fingerprint data
		 */
		CardBiometrics biometrics = reader.getBiometrics();
		// Reads through the reader held by the object that reader.getBiometrics() returns.
		byte[] fpData = new CardRecordReader(
				biometrics.reader.getCard()).readFingerprintEf();

		/**
		 * Check parameter null
		 */

		if (fpData == null) {
			throw new StatusException(
					"Fingerprint binary data is null.",
					ExceptionCodes.E_FINGERPRINT_DATA_NULL);
		}

		// Only version 2 data gets four zero bytes appended before matching; other versions are
		// sent exactly as read.
		if (reader.getCardChannel().fetchVersion() == 2) {
			// v2 cards: append four zero bytes
			fpData = CertificateUtils.concatBytes(fpData, new byte[] {
					0x00, 0x00, 0x00, 0x00 });

		}

		FTP_Image ftpImage = new FTP_Image();
		ftpImage.setFingerIndex(fingerIndex);
		ftpImage.setHeight(height);
		// fpHex is decoded to raw pixel bytes; width, height and finger index are passed on
		// unchanged.
		ftpImage.setPixels(ByteUtils.hexToBytes(fpHex));
		ftpImage.setWidth(width);

		/**
		 * 7) Verify on server
		 */
		return sm.matchOnServer(fpData, ftpImage);			

	}
}
