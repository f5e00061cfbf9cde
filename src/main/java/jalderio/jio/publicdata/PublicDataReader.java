package jalderio.jio.publicdata;

import jalderio.ae.biometrics.MocBiometricReader;
import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.publicdata.CardPublicData;
import jalderio.ae.publicdata.ExtendedDataSet;
import jalderio.ae.publicdata.PersonalDataSet;
import jalderio.ae.publicdata.PublicDataBase;
import jalderio.ae.sm.client.SmServiceClient;
import jalderio.jio.applications.AddressBookApplication;
import jalderio.jio.applications.CardRecordReader;
import jalderio.jio.readersmgt.CardReader;
import jalderio.jio.utils.CertificateUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

/**
 * This class read the Public Data files related to the CardPublicData in the ID Card.
 * <p>
 * This class uses a CardReader pointer, to read the different files related to the ID Application.
 */
public final class PublicDataReader extends PublicDataBase {

    /** The card public data. */
    private CardPublicData application;

    /** The card reader. */
    private CardReader reader;

    /** The EF header. */
    private byte[] efHeader;

    /** The Signer Certificate. */
    private Certificate signerCertificate;

    /** The file index ef. */
    private byte[] efIndex;

    /** The file photo ef. */
    private byte[] photoEf;

    /** The modifiable ef. */
    private byte[] modifiableEf;

    /** The non modifiable ef. */
    private byte[] nonModifiableEf;

    /** The root certificate ef. */
    private byte[] rootCertificateEf;

    /** The card security ef. */
    private byte[] cardSecurityEf;

    /** The home address ef. */
    private byte[] homeAddressEf;

    /** The work address ef. */
    private byte[] workAddressEf;

    /**
     * Gets the efIndex.
     * 
     * @return the efIndex
     */
    public byte[] getEfIndex() throws StatusException {
        return efIndex;
    }

    /**
     * Gets the photoEf.
     * 
     * @return the photoEf
     */
    public byte[] getPhotoEf() throws StatusException {
        return photoEf;
    }

    /**
     * Gets the modifiableEf.
     * 
     * @return the modifiableEf
     */
    public byte[] getModifiableEf() throws StatusException {
        return modifiableEf;
    }

    /**
     * Gets the nonModifiableEf.
     * 
     * @return the nonModifiableEf
     */
    public byte[] getNonModifiableEf() throws StatusException {
        return nonModifiableEf;
    }

    /**
     * Gets the rootCertificateEf.
     * 
     * @return the rootCertificateEf
     */
    public byte[] getRootCertificateEf() throws StatusException {
        return rootCertificateEf;
    }

    /**
     * Gets the homeAddressEf.
     * 
     * @return the homeAddressEf
     */
    public byte[] getHomeAddressEf() throws StatusException {
        return homeAddressEf;
    }

    /**
     * Gets the workAddressEf.
     * 
     * @return the workAddressEf
     */
    public byte[] getWorkAddressEf() throws StatusException {
        return workAddressEf;
    }

    /**
     * Instantiates a new IDApplication reader.
     * 
     * @param reader the ID Reader to be used by the ID Application Reader
     */
    public PublicDataReader(CardReader reader) {
        super(reader);
        this.reader = reader;
    }

    /**
     * Load the IDApplication, reading it from the card only on the first call.
	 * 
	 * <br>**Process steps:** 
	 * 1. get the Application from the IDCardReader. 
	 * 2. read EF-Index. 
	 * 3. if the verifySignatures is set then read the root certificate EF. 
	 * 4. if the readPhoto is set then read the Photo EF. 
	 * 5. if the readNonModifiable is set then read the Non-Modifiable EF. 
	 * 6. if the readModifiable is set then read the Modifiable EF. 
	 * 7. if the readAddress is set then read the address EFs.
     * 
     * @param readCardSecurity not used by this method
     * @param readPhoto indicate whether the Photography EF need to read
     * @param readNonModifiable indicate whether the Non-Modifiable EF need to be read
     * @param readModifiable indicate whether the Modifiable EF need to be read
     * @param verifySignatures indicate whether the signature of all read EFs should be verified
     * @param readAddress indicate whether the Address Book EF need to be read
     * @return the read IDApplication
     * @throws StatusException if reading or verifying the EFs fails
     */
    public CardPublicData loadApplication(boolean readCardSecurity, boolean readPhoto, boolean readNonModifiable,
            boolean readModifiable, boolean verifySignatures, boolean readAddress) throws StatusException {
        // Any non-null application is returned as is and the flags are ignored.
        if (application != null) {
            return application;
        }
        application = readApplication(readPhoto, readNonModifiable, readModifiable, verifySignatures, readAddress);
        return application;
    }

    /**
     * Read the IDApplication.
     * 
     * @param readPhoto indicate whether the Photography EF need to read
     * @param readNonModifiable indicate whether the Non-Modifiable EF need to be read
     * @param readModifiable indicate whether the Modifiable EF need to be read
     * @param verifySignatures indicate whether verify the signature of all the EFs which will be read
     * @param readAddress indicate whether the Address Book EF need to be read
     * @return the IDApplication
     * @throws StatusException if reading or verifying the EFs fails
     */
    private CardPublicData readApplication(boolean readPhoto, boolean readNonModifiable, boolean readModifiable,
            boolean verifySignatures, boolean readAddress) throws StatusException {
        // If the file cannot be activated, an empty CardPublicData is returned and no exception is
        // thrown.
        System.out.println("Initalizing IDApplication - SC:" + reader.getCard());
        CardRecordReader recordReader = new CardRecordReader(reader.getCard());
        // Only loadApplication caches it, once every requested check has passed.
        CardPublicData application = new CardPublicData();
        boolean activated = recordReader.selectApplet();
        if (activated) {
            recordReader.loadEfIndex(application);
            efIndex = recordReader.getEfIndex();
            CertificateUtils certificateUtils = new CertificateUtils();
            // Bytes 2 and 3 of EF-Index are read as an unsigned big-endian length, plus 4. For
            // example, 0x01 and 0x20 give 0x0120 = 288, plus 4 = 292. EF-Index must hold at least
            // 4 bytes.
            int offsetTlvHeader =
                    ((0x00ff & efIndex[2]) << 4 << 4) + 4 + (0x00ff & efIndex[3]);
            // efHeader is passed to every extractPayload call below, so it must be set before any
            // signature check.
            efHeader = CertificateUtils.copyRange(efIndex, 0, offsetTlvHeader);
            // The root certificate is read first because every later verification uses
            // signerCertificate. With verifySignatures false, signerCertificate is never set here.
            if (verifySignatures) {
                recordReader.readRootCertificateEf();
                rootCertificateEf = recordReader.getRootCertificateEf();
                // A missing or empty root certificate EF stops the whole read, before any other EF
                // is read.
                if (rootCertificateEf == null || rootCertificateEf.length <= 0) {
                    throw new StatusException("Error reading root certificate EF",
                            ExceptionCodes.ID_READ_EF_ROOT_CERTIFICATE_EXCEPTION);
                }

                // Only the first TLV record is used, and its first 4 bytes are dropped before
                // X.509 parsing.
                byte[][] records = CertificateUtils.parseTlvRecords(rootCertificateEf, -1);
                byte[] rootCertificateRaw = CertificateUtils.copyRange(records[0], 4, records[0].length);
                // Any parsing failure, not only CertificateException, is reported with the root
                // certificate parse code.
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    signerCertificate =
                            cf.generateCertificate(new ByteArrayInputStream(rootCertificateRaw));
                } catch (Exception exception) {
                    throw new StatusException("Error root certificate parsing  - " + exception.getMessage(),
                            ExceptionCodes.ID_ROOT_CERTIFICATE_PARSE_EXCEPTION);
                }

            }
            if (readPhoto) {
                recordReader.loadPhotoEf(application);
                photoEf = recordReader.getPhotoEf();

                // The signature reference comes from the data that loadPhotoEf placed in
                // application, so it must be loaded before the check.
                if (verifySignatures) {
                    byte[] dataForSignatureCheck =
                            CertificateUtils
                                    .extractPayload(efHeader, photoEf, application.getPhotoSignatureRef());
                    boolean isVerified =
                            MocBiometricReader.verifySignature(signerCertificate, dataForSignatureCheck,
                                    application.getPhotoSignatureRef());
                    // On a failed check photoEf is already stored, but the exception stops all
                    // later reads.
                    if (!isVerified) {
                        throw new StatusException("Error - Invalid photography EF signature ",
                                ExceptionCodes.E_INVALID_PHOTOGRAPHY_EF_SIGNATURE);
                    }
                    System.out.println("Photography EF signature verified");
                }
            }

            if (readNonModifiable) {

                recordReader.loadNonModifiableEf(application);
                nonModifiableEf = recordReader.getNonModifiableEf();
                // The signature reference comes from the data that loadNonModifiableEf placed in
                // application.
                if (verifySignatures) {
                    byte[] dataForSignatureCheck =
                            CertificateUtils.extractPayload(efHeader, nonModifiableEf, application
                                    .getNonModifiableSignatureRef());
                    boolean isVerified =
                            MocBiometricReader.verifySignature(signerCertificate, dataForSignatureCheck,
                                    application.getNonModifiableSignatureRef());
                    if (!isVerified) {
                        throw new StatusException("Error - Invalid Non-Modifiable EF signature ",
                                ExceptionCodes.E_INVALID_NON_MODIFIABLE_EF_SIGNATURE);
                    }
                    System.out.println("Non-Modifiable EF signature verified");
                }
            }

            if (readModifiable) {
                recordReader.loadModifiableEf(application);
                modifiableEf = recordReader.getModifiableEf();

                // The signature reference comes from the data that loadModifiableEf placed in
                // application.
                if (verifySignatures) {
                    byte[] dataForSignatureCheck =
                            CertificateUtils.extractPayload(efHeader, modifiableEf, application.getModifiableSignatureRef());
                    boolean isVerified =
                            MocBiometricReader.verifySignature(signerCertificate, dataForSignatureCheck,
                                    application.getModifiableSignatureRef());
                    if (!isVerified) {
                        throw new StatusException("Error - Invalid Modifiable EF signature ",
                                ExceptionCodes.E_INVALID_MODIFIABLE_EF_SIGNATURE);
                    }
                    System.out.println("Modifiable data EF signature verified");
                }
            }

            // The address book is a separate application on the card. If it is unavailable, only a
            // message is printed and the read still succeeds.
            if (readAddress) {
                AddressBookApplication addressBookApplication = new AddressBookApplication(reader.getCard());
                if (addressBookApplication.selectApplet()) {
                    PersonalDataSet homeAddress = addressBookApplication.readHomeAddressBook();
                    // A null home address is skipped without error, and the work address is still
                    // read.
                    if (homeAddress != null) {
                        homeAddressEf = addressBookApplication.getHomeAddressBookData();
                        if (verifySignatures) {
                            byte[] dataForSignatureCheck =
                                    CertificateUtils.extractPayload(efHeader, homeAddressEf, homeAddress.getDataGroup21());
                            boolean isVerified =
                                    MocBiometricReader.verifySignature(signerCertificate, dataForSignatureCheck,
                                            homeAddress.getDataGroup21());
                            if (!isVerified) {
                                throw new StatusException("Error - Invalid Home Address EF signature ",
                                        ExceptionCodes.E_INVALID_HOME_ADDRESS_EF_SIGNATURE);
                            }
                            System.out.println("Home Address EF signature verified");
                        }
                        // The home address is attached only after its signature check passes, or
                        // when no check is requested.
                        application.setHomeAddress(homeAddress);
                    }

                    ExtendedDataSet workAddress = addressBookApplication.readWorkAddressBook();
                    // A null work address is skipped without error.
                    if (workAddress != null) {
                        workAddressEf = addressBookApplication.getWorkAddressBookData();
                        if (verifySignatures) {
                            byte[] dataForSignatureCheck =
                                    CertificateUtils.extractPayload(efHeader, workAddressEf, workAddress.getDataGroup22());
                            boolean isVerified =
                                    MocBiometricReader.verifySignature(signerCertificate, dataForSignatureCheck, workAddress
                                            .getDataGroup22());
                            if (!isVerified) {
                                throw new StatusException("Error - Invalid Work Address EF signature ",
                                        ExceptionCodes.E_INVALID_WORK_ADDRESS_EF_SIGNATURE);
                            }
                            System.out.println("Work Address EF signature verified");
                        }
                        // The work address is attached only after its signature check passes, or
                        // when no check is requested.
                        application.setWorkAddress(workAddress);
                    }
                } else {
                    System.out.println("Address Application is not available.");
                }
            }
        }
        return application;
    }

    /**
     * Load Card Security EF.
     * 
     * @return the CardPublicData
     * @throws StatusException if reading the card fails
     */
    public CardPublicData loadCardSecurityEf() throws StatusException {
        System.out.println("Initalizing IDApplication - SC:" + reader.getCard());
        CardRecordReader recordReader = new CardRecordReader(reader.getCard());
        // A separate object: the application cached by loadApplication stays.
        CardPublicData application = new CardPublicData();
        boolean activated = recordReader.selectApplet();
        // If the file cannot be activated, an empty CardPublicData is returned and cardSecurityEf
        // keeps its previous value.
        if (activated) {
            recordReader.loadCardSecurityEf(application);
            cardSecurityEf = recordReader.getCardSecurityEf();
        }
        return application;
    }

    /**
     * Checks the card status through the SM service client, using the card's response to the client's challenge.
     * 
     * @param client the SmService Client through which the challenge will be validate against the SmService
     * @return the status returned by the client, or null if the file could not be activated
     * @throws StatusException if the challenge, serial number or card response is invalid
     * @throws CertificateEncodingException if the certificate can not be encoded
     */
    public String authenticateChallenge(SmServiceClient client) throws StatusException, CertificateEncodingException {

        // The challenge and serial number are checked before any command is sent to the card, so
        // invalid input never reaches the card.
        byte[] challenge = client.generateChallenge();
        if (challenge == null) {
            throw new StatusException("Challenge is null", ExceptionCodes.SM_GET_CHALLENGE_EXCEPTION);
        }
        // Exactly 8 bytes are required.
        if (challenge.length != 8) {
            throw new StatusException("Challenge size is not valid: " + challenge.length,
                    ExceptionCodes.SM_GET_CHALLENGE_EXCEPTION);
        }

        // The serial number is cached by CardChannel, so this reads the card only on the first
        // call.
        byte[] cardSerialNumber = reader.getCardChannel().fetchSerialNumber();
        if (cardSerialNumber == null) {
            throw new StatusException("Card Serial Number  is null.",
                    ExceptionCodes.GET_CARD_SERIAL_NUMBER_EXCEPTION);
        }

        // Exactly 8 bytes are required.
        if (cardSerialNumber.length != 8) {
            throw new StatusException("Card Serial Number size is not valid: " + cardSerialNumber.length,
                    ExceptionCodes.GET_CARD_SERIAL_NUMBER_EXCEPTION);
        }
        // Certificates are loaded before getAuthCertificate, which is read right after.
        reader.getPki().loadCertificates();
        Certificate certificate = reader.getPki().getAuthCertificate();

        CardRecordReader recordReader = new CardRecordReader(reader.getCard());
        boolean activated = recordReader.selectApplet();
        if (activated) {
            // The raw challenge bytes are sent to the card as they are, and exactly 4 response
            // bytes are expected.
            byte[] crycks = recordReader.generateCrycks(challenge);

            if (crycks == null) {
                throw new StatusException("Crycks  is null.",
                        ExceptionCodes.E_CRYCKS_INVALID);
            }
            if (crycks.length != 4) {
                throw new StatusException("Crycks size is not valid: " + crycks.length,
                        ExceptionCodes.E_CRYCKS_INVALID);
            }

            // The card status is decided by the SM service from the serial number, card response
            // and encoded certificate.
            String status = client.checkCardStatus(cardSerialNumber, crycks, certificate.getEncoded());
            return status;

        }
        // Null here means the file could not be activated, not that the status check failed.
        return null;
    }

    /**
     * Gets the bytes that the signature of a read EF covers: the EF-Index header, then the EF up to
     * its signature record, as readApplication verifies them.
     *
     * @param file the EF: 2 photography, 3 non-modifiable, 5 modifiable data
     * @return the signed bytes, or null when the EF or its signature was not read
     */
    public byte[] getSignedData(int file) {
        byte[] ef = file == 2 ? photoEf : file == 3 ? nonModifiableEf : modifiableEf;
        byte[] signature = application == null ? null : file == 2 ? application.getPhotoSignatureRef()
                : file == 3 ? application.getNonModifiableSignatureRef() : application.getModifiableSignatureRef();
        return ef == null || signature == null ? null : CertificateUtils.extractPayload(efHeader, ef, signature);
    }

    /**
     * Gets the card security ef.
     * 
     * @return the card security ef
     */
    public byte[] getCardSecurityEf() throws StatusException {
        return cardSecurityEf;
    }

}
