package jalderio.jio.pki;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.pki.CardCertificates;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.ae.utils.ByteUtils;
import jalderio.jio.applications.AppVariantReader;
import jalderio.jio.applications.CardInfoApplication;
import jalderio.jio.readersmgt.CardReader;
import jalderio.jio.utils.CertificateUtils;
import lombok.SneakyThrows;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * This implementation belongs to a {@link CardReader} object and normally called from the CardReader.getPki method.
 * 
 *         The class represents the reader for PKI information where it contains
 *         the card certificates in the smartcard and it provides several
 *         cryptography functions such as signing, encrypting and decrypting
 *         data as well as the fingerprint verification and verifying PIN.
 *
 */
public final class CardPki extends CardCertificates {

	/**
	 * reader
	 */
	private CardReader reader;

	/**
	 * signKeyRef
	 */
	private long signKeyRef = 0x04;
	
	/**
	 * authKeyRef
	 */
	private long authKeyRef = 0x03;

	/**
	 * signCertBytes
	 */
	private byte[] signCertBytes;
	
	/**
	 * authCertBytes
	 */
	private byte[] authCertBytes;

	/**
	 * CardPki
	 */
	public CardPki() {
	}

	/**
	 * CardPki
	 * 
	 * @param r a Card Reader
	 */
	public CardPki(CardReader r) {
		reader = r;
	}

	/**
	 * This method is used to read the sign and auth certificates from the card.
	 * 
	 * To read the certificates, execute the following steps:
	 * 
	 * 1) Select the application for the card version and read the
	 * certificate data.
	 * 
	 * 2) Localize the sign and the auth certificates as well by searching
	 * 
	 * 3) Decode the sign certificate
	 * 
	 * 4) Decode the auth certificate
	 * 
	 */
	@Override
	@SneakyThrows
	public final void loadCertificates() throws StatusException {
		// The card version picks the application variant here and again in every later
		// AppVariantReader.
		int cardVersion = reader.getCardChannel().fetchVersion();

		AppVariantReader appReader = new AppVariantReader(reader.getCard(), cardVersion);

		try {

			// If the select fails, nothing is read, no exception is raised, and earlier
			// certificates stay in place.
			if (appReader.selectApplet()) {
				byte[] rawCerts = appReader.readCertificateData();

				if (rawCerts == null) {
					throw new StatusException(
							ExceptionCodes.E_PKI_EXPORT_CERTIFICATE_EXCEPTION);
				}

				// find the object ids of the sign and auth certificates
				int pos = 2;
				// The directory starts at offset 2. Tags 0x05, 0x03 and 0x01 take 5 bytes, other
				// tags take 4, and 0x00 ends it. The first 0x05 entry supplies the sign id at +3,
				// and every later 0x05 entry overwrites the auth id; a 0x05 at pos 2 gives its id
				// at 5, and the next entry is at 7.
				int signCertID = 0, authCertID = 0;
				while (true) {
					if (pos >= rawCerts.length) {
						throw new StatusException(
								ExceptionCodes.E_PKI_EXPORT_CERTIFICATE_EXCEPTION);
					}
					if (rawCerts[pos] == 0x00) {
						pos++;
						break;
					} else if (rawCerts[pos] == 0x05) {
						// Keeps the id byte at pos + 3 inside the array.
						if (pos + 3 >= rawCerts.length) {
							throw new StatusException(
									ExceptionCodes.E_PKI_EXPORT_CERTIFICATE_EXCEPTION);
						}
						if (signCertID == 0) {
							signCertID = rawCerts[pos + 3]; // offset +3
						} else {
							authCertID = rawCerts[pos + 3];
						}
					}
					if (rawCerts[pos] == 0x05 || rawCerts[pos] == 0x03
							|| rawCerts[pos] == 0x01) {
						pos += 5;
					} else {
						pos += 4;
					}
				}

				// This is only logged; the null check after the second loop is what rejects a
				// missing certificate.
				if (signCertID == 0 || authCertID == 0) {
					System.out
							.println("Cannot localize certificates, cert object ids are not found");
				}

				pos += 2;

				while (pos < rawCerts.length) {
					if (pos + 1 >= rawCerts.length) {
						throw new StatusException(
								ExceptionCodes.E_PKI_EXPORT_CERTIFICATE_EXCEPTION);
					}
					// A first byte above 0x80 makes its low nibble the high byte of a two-byte
					// length, so 0x83 0x20 gives 0x320 = 800. 0x80 itself is read as a one-byte
					// length of 128. The object id follows the length, and the body follows the
					// id.
					int certLen = rawCerts[pos] & 0xFF;
					int secondByte = rawCerts[pos + 1] & 0xFF;

					if (certLen > 0x80) { // 2 bytes length
						certLen = ((certLen & 0x0F) << 8) + secondByte;
						pos++;
					}
					pos++;

					if (pos >= rawCerts.length) {
						throw new StatusException(
								ExceptionCodes.E_PKI_EXPORT_CERTIFICATE_EXCEPTION);
					}

					// Only entries longer than 0x80 bytes are taken as certificates; a shorter
					// entry is skipped even when its id matches.
					if (((rawCerts[pos] == signCertID) || (rawCerts[pos] == authCertID))
							&& certLen > 0x80
							&& certLen > rawCerts.length - pos - 1) {
						throw new StatusException(
								ExceptionCodes.E_PKI_EXPORT_CERTIFICATE_EXCEPTION);
					}

					if (rawCerts[pos] == signCertID && certLen > 0x80) {
						signCertBytes = Arrays.copyOfRange(rawCerts, pos + 1,
								pos + 1 + certLen);
					}

					if (rawCerts[pos] == authCertID && certLen > 0x80) {
						authCertBytes = Arrays.copyOfRange(rawCerts, pos + 1,
								pos + 1 + certLen);
						// Stops at the auth certificate, so the sign certificate must come earlier
						// or the null check below throws.
						break;
					}

					// Skips the id byte and the body to reach the next entry's length.
					pos += certLen + 1;

				}

				if (signCertBytes == null || authCertBytes == null)
					throw new StatusException(
							ExceptionCodes.E_PKI_EXPORT_CERTIFICATE_EXCEPTION);

				signCertificate = CertificateFactory
						.getInstance("X.509").generateCertificate(
								(new ByteArrayInputStream(signCertBytes)));
				authCertificate = CertificateFactory
						.getInstance("X.509").generateCertificate(
								(new ByteArrayInputStream(authCertBytes)));

			}

		} catch (StatusException pEx) {
			throw pEx;
		} catch (Exception e) {
			e.printStackTrace();
			throw new StatusException(e);
		}
	}

	/**
	 * This method is used to read the card number.
	 * 
	 * 1) readstatus of IdApplication
	 * 2) read record of idApp
	 * 
	 * @see authenticateCard
	 */
	private byte[] readCardNumber() {

		CardInfoApplication idApp = new CardInfoApplication(reader.getCard());
		byte[] ret = null;

		if (idApp.selectApplet()) {

			byte[] fileData = idApp.readRecord();

			// Eight bytes starting at offset 13 of the record; null when the select fails.
			ret = CertificateUtils.copyRange(fileData, 13, 8);

		}

		return ret;
	}

	/**
	 * This method packs the low nibbles of the input into 8 bytes,
	 * padding the rest with 0xFF.
	 * 
	 * @param input a byte[] array
 	 * @return a byte[] array
 	 * 
 	 * @see buildPinCommand, verifyFingerprint
	 */
	private static byte[] padNibbles(byte[] input) throws StatusException {
		int inputSize = 16;
		byte[] ret = new byte[inputSize / 2];
		int i;
		
		try {
			// Keeps the low nibble of each byte, two per output byte, so "1234" packs to 12 34 FF
			// FF FF FF FF FF. Input over 16 bytes overruns the 8-byte result and surfaces as
			// StatusException.
			for (i = 0; i < input.length; i += 2) {
				ret[i / 2] = (byte) ((input[i] & 0x0F) << 4);

				if (i + 1 < input.length) {
					ret[i / 2] |= (input[i + 1]) & 0x0F;
				} else {
					ret[i / 2] |= 0x0F;
				}
			}

			for (i = i / 2; i < 8; i++) {
				ret[i] = (byte) 0xFF;
			}

			return ret;
		} catch (Exception gex) {
			throw new StatusException(gex);
		}
	}

	/**
	 * This method does the mutual authentication between terminal and card. In
	 * this step, both card and terminal will authenticate each other.
	 * 
	 * @param sm a SmServiceClient
	 * @return a boolean
	 * 
	 * @see signData, signCades, signChallenge, verifyFingerprint
	 */
	private boolean authenticateCard(SmServiceClient sm) throws StatusException {
		AppVariantReader varReader = new AppVariantReader(reader.getCard(), reader.getCardChannel()
				.fetchVersion());
		byte[] serial = reader.getCardChannel().fetchSerialNumber();

		if (serial == null) {
			throw new StatusException("Card Serial Number  is null.",
					ExceptionCodes.GET_CARD_SERIAL_NUMBER_EXCEPTION);
		}

		// The serial must be exactly 8 bytes.
		if (serial.length != 8) {
			throw new StatusException(
					"Card Serial Number size is not valid: " + serial.length,
					ExceptionCodes.GET_CARD_SERIAL_NUMBER_EXCEPTION);
		}

		byte[] cardSrNum, cardNo;

		/*
		 * v1 cards use the serial number, v2 cards the first 8 bytes
		 * of the card number.
		 */

		if (reader.getCardChannel().fetchVersion() == 1) {

			cardNo = reader.getPki().readCardNumber();
			cardSrNum = reader.getCardChannel().fetchSerialNumber();
		} else { // drop the last byte
			cardNo = reader.getPki().readCardNumber();
			cardSrNum = CertificateUtils.copyRange(cardNo, 0,
					8);
		}
				
		// The sequence is card challenge, server cryptogram, card reply, then server session keys.
		// A null at any step returns false, except a null challenge, which throws. Only a reply
		// reading "Success" in any letter case authenticates.
		if (varReader.selectApplet()) {
			byte[] challenge = varReader.getChallenge();

			if (challenge == null) {
				throw new StatusException(ExceptionCodes.E_VG_CHALLENGE_NULL);
			}
			byte[] cryptogram = sm.mutualAuthentication(cardSrNum,
					challenge, cardNo);
			if (cryptogram == null) {
				return false;
			}

			byte[] masterCryptMutualAuth = varReader.sendMutualAuthentication(cryptogram);
			if (masterCryptMutualAuth == null) {
				return false;
			}

			byte[] masterCryptSessionKey = sm
					.generateSessionKeys(masterCryptMutualAuth);

			String authStatus = null;
			if (masterCryptSessionKey != null) {
				authStatus = new String(masterCryptSessionKey);
				if ("Success".equalsIgnoreCase(authStatus)) {
					return true;
				} else
					return false;
			} else {
				return false;
			}

		}
		return false;
	}
	
	
/**
	 * This method builds the secure messaging VERIFY PIN command.
	 * 
	 * 
	 * @see signData
	 */
	private byte[] buildPinCommand(String pin, SmServiceClient sm) throws StatusException {
	
		
		// Null or empty input is rejected before packing.
		if (pin == null || pin.length() == 0) {
			throw new StatusException("PIN is null.",
					ExceptionCodes.NULL_ARGUMENT_EXCEPTION);
		}

		byte[] pinByte = pin.getBytes();

		pinByte = padNibbles(pinByte);

		// Eight packed bytes plus three zero bytes make 11, and with the 5-byte header below 16
		// bytes go to buildSmCommand.
		byte[] P = new byte[] { pinByte[0], pinByte[1], pinByte[2],
				pinByte[3], pinByte[4], pinByte[5], pinByte[6], pinByte[7],
				(byte) 0x00, (byte) 0x00, (byte) 0x00 };

		byte[] H = new byte[] { 12, 32, 0x00, (byte) 0x01, 0x08 };

		if (reader.getCardChannel().fetchVersion() == 2) { // v2 cards use 0x81
			H[3] = (byte) 0x81;
		}

		byte[] smCommand = sm.buildSmCommand(CertificateUtils.concatBytes(
				H, P));

		if (smCommand == null) {
			throw new StatusException("SMCommand built is null.",
					ExceptionCodes.E_PKI_SIGN_GENERAL_EXCEPTION);
		}

		return smCommand;

	}
	
/**
	 * This method is used to verify the validity of the entered pin by the user.
	 * 
	 * @see signData
	 */
	private static void checkPinStatus(byte smCommand[], AppVariantReader varReader) throws StatusException {
		// Send the build on SM command
		byte[] verifyPinResponse = varReader.transmitUnchecked(smCommand);

		// The response must start 99 02, or UNKNOWN_ERROR is thrown. Then 69 82, 69 83 or 69 84
		// means the PIN is blocked, and 63 with a low nibble of 0 to 4 gives the remaining tries.
		// Any other status returns normally.
		if (verifyPinResponse.length >= 2
				&& verifyPinResponse[0] == (byte) 0x99
				&& verifyPinResponse[1] == 0x02) {
			if (verifyPinResponse.length >= 4
					&& verifyPinResponse[2] == 0x69
					&& (verifyPinResponse[3] == (byte) 0x83
							|| verifyPinResponse[3] == (byte) 0x84 || verifyPinResponse[3] == (byte) 0x82)) {
				throw new StatusException(ExceptionCodes.E_PIN_BLOCKED);
			} else if (verifyPinResponse.length >= 4
					&& verifyPinResponse[2] == 0x63) {

				switch (0x0f & verifyPinResponse[3]) {
				case 0:
					throw new StatusException(
							"Wrong PIN zero trials remaining.",
							ExceptionCodes.E_WRONG_PIN_0);

				case 1:
					throw new StatusException(
							"Wrong PIN one trial remaining.",
							ExceptionCodes.E_WRONG_PIN_1);

				case 2:
					throw new StatusException(
							"Wrong PIN two trials remaining.",
							ExceptionCodes.E_WRONG_PIN_2);

				case 3:
					throw new StatusException(
							"Wrong PIN three trials remaining.",
							ExceptionCodes.E_WRONG_PIN_3);

				case 4:
					throw new StatusException(
							"Wrong PIN four trials remaining.",
							ExceptionCodes.E_WRONG_PIN_4);

				default:
					break;

				}

			}
		} else {
			throw new StatusException(
					ExceptionCodes.UNKNOWN_ERROR_EXCEPTION);
		}
	}
	
/**
	 * This method selects the key and sends the data to the card over secure messaging.
	 * 
	 * @see signData, signCades, signChallenge
	 */
	private byte[] processSecureMessage(AppVariantReader varReader, long keyRef, byte[] processedData, boolean hash) throws StatusException {
		// Build the SELECT KEY command.
		varReader.selectKey(keyRef);
		byte[] ret;

		// hash tells whether the data is hashed here first or is already the hash.
		if(!hash)
		{
			ret = varReader.sendHash(processedData);
		}else
		{
			
			ret = varReader.hashAndSend(processedData);
		}
		
		// On version 2 the result is replaced by readSignature().
		if (reader.getCardChannel().fetchVersion() == 2)
		{
			ret = varReader.readSignature();
		}
		return ret;
	}
	
	/**
	 * This method is used to generate encoded in Base64 digital signature for
	 * the provided data.
	 * 
	 * @param pin a String
	 * @param data a byte
	 * @param sm a SmServiceClient
	 * @return a String 
	 */
	public final String signData(String pin, byte data[], SmServiceClient sm) throws StatusException {
		
		// Card authentication comes first, then PIN verification, then the key operation. A failed
		// authentication returns the error code as a string instead of throwing.
		if (authenticateCard(sm)) {

			byte[] smCommand = buildPinCommand(pin, sm);

			AppVariantReader varReader = new AppVariantReader(reader.getCard(), reader.getCardChannel()
					.fetchVersion());

			checkPinStatus(smCommand, varReader);

			byte[] signedData = processSecureMessage(varReader, signKeyRef,
					data, true);
			
			return ByteUtils.encodeBase64(signedData);

		} else {

			return String.valueOf(ExceptionCodes.E_PKI_SIGN_GENERAL_EXCEPTION);
		}

	}

	/**
	 * This method is used to generate the Cryptographic Message Syntax of
	 * Advanced Electronic Signatures (CAdES) through the VG server.
	 * 
	 * @param pin a String
	 * @param data a byte
	 * @param applicationName a String
	 * @param sm a SmServiceClient
	 * @return a String 
	 * 
	 * @see signData
	 */
	public final String signCades(String pin, byte data[],String applicationName,SmServiceClient sm )
			throws StatusException, CertificateEncodingException {

		// Certificates are reloaded on every call, and the sign certificate, whose key signs below,
		// goes into the CAdES preparation.
		loadCertificates();

		Certificate certificate = getSignCertificate();

		if (authenticateCard(sm)) {

			byte[] smCommand = buildPinCommand(pin, sm);

			AppVariantReader varReader = new AppVariantReader(reader.getCard(), reader.getCardChannel()
					.fetchVersion());

			checkPinStatus(smCommand, varReader);

			byte[] prepared = sm.prepareCades(applicationName, data,
					certificate.getEncoded());

			String cades = sm.signCades(processSecureMessage(varReader, signKeyRef,
					prepared, false));

			return cades;
		}

		else {

			return String.valueOf(ExceptionCodes.E_PKI_SIGN_GENERAL_EXCEPTION);

		}

	}
	
	
	/**
	 * This method is used to sign a challenge with the auth key, once the PIN
	 * is verified.
	 * 
	 * @param pin a String
	 * @param data a byte
	 * @param sm a SmServiceClient
	 * @return a String 
	 * 
	 * @see signData
	 */
	public final String signChallenge(String pin, byte data[], SmServiceClient sm) throws StatusException {

		if (authenticateCard(sm)) {

			byte[] smCommand = buildPinCommand(pin, sm);

			AppVariantReader varReader = new AppVariantReader(reader.getCard(), reader.getCardChannel()
					.fetchVersion());

			checkPinStatus(smCommand, varReader);

			byte[] signature = processSecureMessage(varReader,
					authKeyRef, data, true);

			return ByteUtils.encodeBase64(signature);

		} else {

			return String.valueOf(ExceptionCodes.E_PKI_SIGN_GENERAL_EXCEPTION);
		}
	}

	/**
	 * This method is used to verify the fingerprint on the server and then
	 * send the PIN reset command to the card.
	 * 
	 * @param pin a String
	 * @param fpHex a String
	 * @param width an integer
	 * @param height an integer
	 * @param fingerIndex an integer
	 * @param sm a SmServiceClient
	 * @return a boolean 
	 * 
	 * @see signData
	 */
	public final boolean verifyFingerprint(String pin, String fpHex, int width,
			int height, int fingerIndex, SmServiceClient sm) throws StatusException {

		String retVal = reader.getBiometrics().verifyFingerprint(fpHex,
				width, height, fingerIndex, sm);

		// A null result or "failed" in any letter case returns false before the card is touched.
		if (retVal == null || retVal.equalsIgnoreCase("failed")) {
			return false;
		}
		
		if (authenticateCard(sm)) {

			byte[] pinByte = pin.getBytes();
			pinByte = padNibbles(pinByte);
			// On version 2 the fourth header byte becomes 0x81, as in the PIN command.
			byte[] H = new byte[] { 12, 44, 0x00, (byte) 0x01 };

			if (reader.getCardChannel().fetchVersion() == 2) { // v2 cards use 0x81
				H[3] = (byte) 0x81;
			}

			byte[] smCommand = sm.buildSmResetCommand(H,
					pinByte);

			if (smCommand == null) {
				throw new StatusException("SMCommand built is null.",
						ExceptionCodes.E_PKI_SIGN_GENERAL_EXCEPTION);
			}

			/**
			 * Send the build on SM command
			 */
			AppVariantReader varReader = new AppVariantReader(
					reader.getCard(), reader.getCardChannel().fetchVersion());
			byte[] verifyPinResponse = varReader.transmitChecked(smCommand);

			// Only a null response counts as failure; its contents are not inspected.
			if (verifyPinResponse == null) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}
}
