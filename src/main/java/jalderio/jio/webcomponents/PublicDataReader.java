/*
 * Exposes an identity-card reader to a hosting page as an applet, with one public method per
 * operation, and each returns a string, string array or int. Most operations build an action
 * object with this applet and run it under AccessController.doPrivileged, and the shared fields
 * carry state between those calls. The many getters read the shared cardData field and render one
 * field each as UTF-8 text, hex, a formatted date or Base64, returning an empty string whenever
 * anything along the path is null. Initialize is expected before any call that touches
 * readerHandle, which stays null until it finds a card. paint shows the card photograph once one
 * is loaded and a bundled placeholder image otherwise, and main hosts the same applet in a window.
 */
package jalderio.jio.webcomponents;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.publicdata.CardPublicData;
import jalderio.ae.utils.ByteUtils;
import jalderio.jio.readersmgt.CardReader;
import jalderio.jio.readersmgt.ReaderManager;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;

import javax.swing.JApplet;
import javax.swing.JFrame;

/**
 * The fields below have package access, and the action classes used here are named without imports
 * or nesting, so they share this package and can read and set this applet's state through the
 * reference they receive.
 */
public final class PublicDataReader extends JApplet {
   private static final long serialVersionUID = 1L;
   /**
    * Card contents that every Get getter reads; within this class it is only ever set to null, so
    * a loaded value has to arrive through package access, for example from the action objects
    * handed this.
    */
   CardPublicData cardData;
   /**
    * Created once in the constructor and kept for the applet's lifetime; Initialize queries it for
    * readers and for a reader holding a card.
    */
   ReaderManager readerManager;
   /**
    * Null until Initialize finds a reader with a card; GetCardSerialNumber, signedDataHex and
    * GetFingerIndex dereference it, so they require a successful Initialize first.
    */
   CardReader readerHandle;
   /**
    * Defaults to true; init and setEncryptParameters are the only places in this class that change
    * it.
    */
   boolean encryptParameters = true;
   /**
    * Stays null unless init reads a non-blank RelativeCertPath parameter or setRelativeCertPath is
    * called; the later of the two wins.
    */
   String  relativeCertPath  = null;

   /**
    * Builds the reader manager up front so Initialize can query it; card data and reader handle
    * start empty, so every getter returns an empty string until data is loaded.
    */
   public PublicDataReader() {
      this.cardData = null;
      this.readerManager = new ReaderManager();
      this.readerHandle = null;
   }

   @Override
   public final void init() {
      // Any exception while reading parameters is absorbed, which leaves the field defaults in
      // place; this covers main's window, where the applet has no stub and getParameter throws.
      try {
         // A null layout means absolute positioning, and both images in paint are drawn at the
         // top-left corner.
         this.getContentPane().setLayout(null);
         this.setSize(200, 200);
         
         // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" sets
         // false, and because this check does not trim, a value of a single blank also passes and
         // sets false; an absent or empty parameter keeps the default true.
         if (this.getParameter("EncryptParameters") != null && !"".equals(this.getParameter("EncryptParameters"))) {
            this.encryptParameters = Boolean.parseBoolean(this.getParameter("EncryptParameters"));
         }
         
          
         // Unlike EncryptParameters, this check trims first, so a value made only of blanks is
         // ignored, and the stored value has its surrounding blanks removed.
         if (this.getParameter("RelativeCertPath") != null && !"".equals(this.getParameter("RelativeCertPath").trim())) {
             relativeCertPath = this.getParameter("RelativeCertPath").trim() ;
          }
      } catch (Exception ex) {

      }

   }

   /**
    * Fixed label that main also uses as the window title.
    */
   public final String getAppletVersion() {
      return "1.3.0 BS";
   }

   @Override
   public final void paint(Graphics g) {
      // Draws the standard applet content first, so when decoding below fails, that is all that
      // shows.
      super.paint(g);
      // The card photograph is drawn only when card data is loaded and holds photo bytes;
      // otherwise the placeholder branch runs.
      if (this.cardData != null && this.cardData.getPhotography() != null) {
         try {
            // The photo is drawn through a Graphics obtained from the content pane rather than the
            // g passed in, so it is released with dispose once drawing is done.
            Graphics d = this.getContentPane().getGraphics();
            byte[] jd = cardData.getPhotography();
            ByteArrayInputStream data = new ByteArrayInputStream(jd);
            // Decodes the stored bytes with the com.sun JPEG codec; bytes that are not a valid
            // JPEG throw, and the empty catch swallows it without a message.
            JPEGImageDecoder imageReader = JPEGCodec.createJPEGDecoder(data);
            BufferedImage bi = imageReader.decodeAsBufferedImage();
            d.drawImage(bi, 0, 0, this);
            d.dispose();
         } catch (Exception ex) {
            ;
         }

      } else {
         // no card photo loaded yet: draw the placeholder image
         try {
            // The placeholder is looked up as a class resource next to this class in its package
            // and drawn on the g supplied to paint.
            InputStream is = PublicDataReader.class.getResourceAsStream("none.jpeg");
            JPEGImageDecoder imageReader = JPEGCodec.createJPEGDecoder(is);
            BufferedImage bi = imageReader.decodeAsBufferedImage();
            is.close();
            g.drawImage(bi, 0, 0, this);
         } catch (Exception ex) {
            ;
         }

      }
   }

   /**
    * Returns an empty string on success and otherwise an error code turned into text by
    * concatenation, so callers test for "" rather than catching exceptions.
    */
   public final String Initialize() {
      // The privileged action's return value is discarded; only the reader manager's state after
      // it runs decides which result is returned.
      AccessController.doPrivileged(new InitReaderAction(this));
      // A null or zero-length reader list yields the no-readers code; findCardReader is asked only
      // when at least one reader exists, and a null from it yields the no-cards code.
      if (this.readerManager.getReaders() != null && this.readerManager.getReaders().length != 0) {
         // This is the one place in the class that assigns readerHandle, and every later call that
         // needs the reader depends on it being non-null.
         this.readerHandle = (CardReader)this.readerManager.findCardReader();
         if (this.readerHandle == null) {
            return ExceptionCodes.E_NO_CARDS_PRESENT + "";
         } else {
            return "";
         }
      } else {
         return ExceptionCodes.NO_PCSC_READERS_EXCEPTION + "";
      }
   }

   /**
    * Each flag is passed to the task unchanged, and the string the task returns is handed back to
    * the caller as is.
    */
   public final String ReadPublicData(boolean readBasicInfo,
           boolean readAddressInfo, boolean readCerts, boolean readPhotos) {
      // doPrivileged runs the task with this class's own permissions instead of being limited by
      // less-privileged callers further up the stack; the same pattern recurs in every bridge
      // method below, and each cast assumes the action returns that exact type.
      return (String) AccessController.doPrivileged(new ReadPublicDataTask(this,
              readBasicInfo, readAddressInfo, readCerts, readPhotos));
   }

   /**
    * Same as the four-flag overload plus readNotes, but served by a different action class,
    * ReadPublicDataAction.
    */
   public final String ReadPublicData(boolean readBasicInfo,
                                boolean readAddressInfo, boolean readCerts,
                                boolean readPhotos, boolean readNotes) {
      return (String) AccessController.doPrivileged(new ReadPublicDataAction(
         this, readBasicInfo, readAddressInfo, readCerts, readPhotos,
         readNotes));
   }

   /**
    * Adds verify and ocspUrl; note that the action receives them before the read flags, an order
    * that differs from this method's parameter list.
    */
   public final String ReadPublicData(boolean readBasicInfo,
           boolean readAddressInfo, boolean readCerts, boolean readPhotos,
           boolean readNotes, boolean verify, String ocspUrl) {
	 
      return (String) AccessController.doPrivileged(new VerifiedReadAction(
    		  this, verify, ocspUrl, readBasicInfo,
        	  readAddressInfo, readCerts, readPhotos, readNotes));
   }

   /**
    * Overwrites whatever init stored with the URL's string form; url must be non-null.
    */
   public final void setRelativeCertPath(URL url) {
	   relativeCertPath = url.toString() ;
   }
   
   /**
    * This and the Get EF methods below each build one action and return its string result
    * unchanged; which content comes back is decided by the action class, so check that class
    * rather than the method name when changing either.
    */
   public final String ReadHolderSignatureImage() {
      return (String) AccessController.doPrivileged(new InitializeReaderAction(this));
   }

   public final String GetEF_IDN_CN() {
      return (String) AccessController.doPrivileged(new PhotoBase64Action(this));
   }

   public final String GetEF_HolderSignatureImage() {
      return (String) AccessController.doPrivileged(new FingerprintBase64Action(this));
   }

   public final String GetEF_Photography() {
      return (String) AccessController.doPrivileged(new DataBase64Action(this));
   }

   public final String GetEF_ModifiableData() {
      return (String) AccessController.doPrivileged(new CertBase64Action(this));
   }

   public final String GetEF_NonModifiableData() {
      return (String) AccessController.doPrivileged(new ReadCertificate1Task(this));
   }

   public final String GetEF_RootCertificate() {
      return (String) AccessController.doPrivileged(new ReadCertificate2Task(this));
   }

   public final String GetEF_HomeAddress() {
      return (String) AccessController.doPrivileged(new ReadCertificate3Task(this));
   }

   public final String GetEF_WorkAddress() {
      return (String) AccessController.doPrivileged(new ReadCertificate4Task(this));
   }

   /**
    * Formats the card serial number as hex; a StatusException becomes its error code as text, so a
    * result cannot be told apart from an error by type alone, and other exceptions propagate to
    * the caller.
    */
   public final String GetCardSerialNumber() {
      try {
         return ByteUtils.toHexString(this.readerHandle.getCardChannel().fetchSerialNumber());
      } catch (StatusException ex) {
         return ex.getErrorCode() + "";
      }
   }

   /**
    * The cardData check decides whether to look up at all, but the bytes come from the reader
    * handle's public data, not from cardData; no bytes for the file number gives an empty string.
    */
   private String signedDataHex(int file) {
      byte[] data = this.cardData != null ? this.readerHandle.getPublicData().getSignedData(file) : null;
      return data != null ? ByteUtils.toHexString(data) : "";
   }

   /**
    * Passes file number 2, so the result is the hex form of whatever getSignedData(2) holds, or an
    * empty string.
    */
   public final String GetPhotography_DataSigned() {
      return signedDataHex(2);
   }

   public final String GetCardHolderData_SF3_DataSigned() {
      return signedDataHex(3);
   }

   public final String GetCardHolderData_SF5_DataSigned() {
      return signedDataHex(5);
   }

   /**
    * The three signature getters read from cardData directly and hex-encode the raw signature
    * bytes.
    */
   public final String GetPhotography_Signature() {
      return this.cardData != null && this.cardData.getPhotographySignature() != null ? ByteUtils.toHexString(this.cardData.getPhotographySignature()) : "";
   }

   public final String GetCardHolderData_SF3_Signature() {
      return this.cardData != null && this.cardData.getCardHolderDataSf3Signature() != null ? ByteUtils.toHexString(this.cardData.getCardHolderDataSf3Signature()) : "";
   }

   public final String GetCardHolderData_SF5_Signature() {
      return this.cardData != null && this.cardData.getCardHolderDataSf5Signature() != null ? ByteUtils.toHexString(this.cardData.getCardHolderDataSf5Signature()) : "";
   }

   /**
    * The text getters from here on share one form: every link of the chain is null-checked, and a
    * missing value yields an empty string, so callers cannot tell an absent field from a field
    * that is stored as empty.
    */
   public final String GetIDNumber() {
      return this.cardData != null && this.cardData.getIdNumber() != null ? ByteUtils.decodeUtf8(this.cardData.getIdNumber()) : "";
   }

   public final String GetCardNumber() {
      return this.cardData != null && this.cardData.getCardNumber() != null ? ByteUtils.decodeUtf8(this.cardData.getCardNumber()) : "";
   }

   /**
    * Returns the photograph as hex text, the same bytes paint decodes as a JPEG.
    */
   public final String GetPhotography() {
      return this.cardData != null && this.cardData.getPhotography() != null ? ByteUtils.toHexString(this.cardData.getPhotography()) : "";
   }

   public final String GetIDType() {
      return this.cardData != null && this.cardData.getIdType() != null ? ByteUtils.decodeUtf8(this.cardData.getIdType()) : "";
   }

   /**
    * Date fields go through ByteUtils.formatDate rather than UTF-8 decoding, so the stored bytes
    * are treated as an encoded date, not as text.
    */
   public final String GetIssueDate() {
      return this.cardData != null && this.cardData.getIssueDate() != null ? ByteUtils.formatDate(this.cardData.getIssueDate()) : "";
   }

   public final String GetExpiryDate() {
      return this.cardData != null && this.cardData.getExpiryDate() != null ? ByteUtils.formatDate(this.cardData.getExpiryDate()) : "";
   }

   public final String GetArabicTitle() {
      return this.cardData != null && this.cardData.getArabicTitle() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicTitle()) : "";
   }

   public final String GetArabicFullName() {
      return this.cardData != null && this.cardData.getArabicFullName() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicFullName()) : "";
   }

   public final String GetTitle() {
      return this.cardData != null && this.cardData.getTitle() != null ? ByteUtils.decodeUtf8(this.cardData.getTitle()) : "";
   }

   public final String GetFullName() {
      return this.cardData != null && this.cardData.getFullName() != null ? ByteUtils.decodeUtf8(this.cardData.getFullName()) : "";
   }

   public final String GetSex() {
      return this.cardData != null && this.cardData.getSex() != null ? ByteUtils.decodeUtf8(this.cardData.getSex()) : "";
   }

   public final String GetArabicNationality() {
      return this.cardData != null && this.cardData.getArabicNationality() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicNationality()) : "";
   }

   public final String GetNationality() {
      return this.cardData != null && this.cardData.getNationality() != null ? ByteUtils.decodeUtf8(this.cardData.getNationality()) : "";
   }

   public final String GetNationalityCode() {
      return this.cardData != null && this.cardData.getNationalityCode() != null ? ByteUtils.decodeUtf8(this.cardData.getNationalityCode()) : "";
   }

   public final String GetDateOfBirth() {
      return this.cardData != null && this.cardData.getDateOfBirth() != null ? ByteUtils.formatDate(this.cardData.getDateOfBirth()) : "";
   }

   public final String GetArabicPlaceOfBirth() {
      return this.cardData != null && this.cardData.getArabicPlaceOfBirth() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicPlaceOfBirth()) : "";
   }

   public final String GetPlaceOfBirth() {
      return this.cardData != null && this.cardData.getPlaceOfBirth() != null ? ByteUtils.decodeUtf8(this.cardData.getPlaceOfBirth()) : "";
   }

   public final String GetArabicMotherFirstName() {
      return this.cardData != null && this.cardData.getArabicMotherFirstName() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicMotherFirstName()) : "";
   }

   public final String GetMotherFirstName() {
      return this.cardData != null && this.cardData.getMotherFirstName() != null ? ByteUtils.decodeUtf8(this.cardData.getMotherFirstName()) : "";
   }

   /**
    * Uses the two-argument toHexString overload with an empty string as the second argument,
    * unlike the other code fields such as GetOccupationFieldCode, which use the single-argument
    * form.
    */
   public final String GetOccupationCode() {
      return this.cardData != null && this.cardData.getOccupationCode() != null ? ByteUtils.toHexString(this.cardData.getOccupationCode(), "") : "";
   }

   public final String GetOccupation() {
      return this.cardData != null && this.cardData.getOccupation() != null ? ByteUtils.decodeUtf8(this.cardData.getOccupation()) : "";
   }

   public final String GetArabicOccupation() {
      return this.cardData != null && this.cardData.getArabicOccupation() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicOccupation()) : "";
   }

   public final String GetFamilyID() {
      return this.cardData != null && this.cardData.getFamilyId() != null ? ByteUtils.decodeUtf8(this.cardData.getFamilyId()) : "";
   }

   public final String GetArabicOccupationType() {
      return this.cardData != null && this.cardData.getArabicOccupationType() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicOccupationType()) : "";
   }

   public final String GetOccupationType() {
      return this.cardData != null && this.cardData.getOccupationType() != null ? ByteUtils.decodeUtf8(this.cardData.getOccupationType()) : "";
   }

   public final String GetOccupationFieldCode() {
      return this.cardData != null && this.cardData.getOccupationFieldCode() != null ? ByteUtils.toHexString(this.cardData.getOccupationFieldCode()) : "";
   }

   public final String GetArabicCompanyName() {
      return this.cardData != null && this.cardData.getArabicCompanyName() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicCompanyName()) : "";
   }

   public final String GetCompanyName() {
      return this.cardData != null && this.cardData.getCompanyName() != null ? ByteUtils.decodeUtf8(this.cardData.getCompanyName()) : "";
   }

   /**
    * Code-style fields such as marital status, sponsor type and residency type are returned as hex
    * of their raw bytes rather than decoded as text.
    */
   public final String GetMaritalStatus() {
      return this.cardData != null && this.cardData.getMaritalStatus() != null ? ByteUtils.toHexString(this.cardData.getMaritalStatus()) : "";
   }

   public final String GetHusbandIDN() {
      return this.cardData != null && this.cardData.getHusbandIdn() != null ? ByteUtils.decodeUtf8(this.cardData.getHusbandIdn()) : "";
   }

   public final String GetSponsorType() {
      return this.cardData != null && this.cardData.getSponsorType() != null ? ByteUtils.toHexString(this.cardData.getSponsorType()) : "";
   }

   public final String GetSponsorNumber() {
      return this.cardData != null && this.cardData.getSponsorNumber() != null ? ByteUtils.toHexString(this.cardData.getSponsorNumber()) : "";
   }

   public final String GetSponsorName() {
      return this.cardData != null && this.cardData.getSponsorName() != null ? ByteUtils.decodeUtf8(this.cardData.getSponsorName()) : "";
   }

   public final String GetResidencyType() {
      return this.cardData != null && this.cardData.getResidencyType() != null ? ByteUtils.toHexString(this.cardData.getResidencyType()) : "";
   }

   public final String GetResidencyNumber() {
      return this.cardData != null && this.cardData.getResidencyNumber() != null ? ByteUtils.decodeUtf8(this.cardData.getResidencyNumber()) : "";
   }

   public final String GetResidencyExpiryDate() {
      return this.cardData != null && this.cardData.getResidencyExpiryDate() != null ? ByteUtils.formatDate(this.cardData.getResidencyExpiryDate()) : "";
   }

   public final String GetPassportNumber() {
      return this.cardData != null && this.cardData.getPassportNumber() != null ? ByteUtils.decodeUtf8(this.cardData.getPassportNumber()) : "";
   }

   public final String GetPassportTypeCode() {
      return this.cardData != null && this.cardData.getPassportTypeCode() != null ? ByteUtils.toHexString(this.cardData.getPassportTypeCode()) : "";
   }

   public final String GetPassportCountryCode() {
      return this.cardData != null && this.cardData.getPassportCountryCode() != null ? ByteUtils.decodeUtf8(this.cardData.getPassportCountryCode()) : "";
   }

   public final String GetArabicPassportCountryDescription() {
      return this.cardData != null && this.cardData.getArabicPassportCountryDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicPassportCountryDescription()) : "";
   }

   public final String GetPassportCountryDescription() {
      return this.cardData != null && this.cardData.getPassportCountryDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getPassportCountryDescription()) : "";
   }

   public final String GetPassportIssueDate() {
      return this.cardData != null && this.cardData.getPassportIssueDate() != null ? ByteUtils.formatDate(this.cardData.getPassportIssueDate()) : "";
   }

   public final String GetPassportExpiryDate() {
      return this.cardData != null && this.cardData.getPassportExpiryDate() != null ? ByteUtils.formatDate(this.cardData.getPassportExpiryDate()) : "";
   }

   public final String GetQualificationLevelCode() {
      return this.cardData != null && this.cardData.getQualificationLevelCode() != null ? ByteUtils.toHexString(this.cardData.getQualificationLevelCode()) : "";
   }

   public final String GetArabicQualificationLevelDescription() {
      return this.cardData != null && this.cardData.getArabicQualificationLevelDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicQualificationLevelDescription()) : "";
   }

   public final String GetQualificationLevelDescription() {
      return this.cardData != null && this.cardData.getQualificationLevelDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getQualificationLevelDescription()) : "";
   }

   public final String GetArabicDegreeDescription() {
      return this.cardData != null && this.cardData.getArabicDegreeDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicDegreeDescription()) : "";
   }

   public final String GetDegreeDescription() {
      return this.cardData != null && this.cardData.getDegreeDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getDegreeDescription()) : "";
   }

   public final String GetFieldOfStudyCode() {
      return this.cardData != null && this.cardData.getFieldOfStudyCode() != null ? ByteUtils.toHexString(this.cardData.getFieldOfStudyCode()) : "";
   }

   public final String GetArabicFieldOfStudy() {
      return this.cardData != null && this.cardData.getArabicFieldOfStudy() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicFieldOfStudy()) : "";
   }

   public final String GetFieldOfStudy() {
      return this.cardData != null && this.cardData.getFieldOfStudy() != null ? ByteUtils.decodeUtf8(this.cardData.getFieldOfStudy()) : "";
   }

   public final String GetArabicPlaceOfStudy() {
      return this.cardData != null && this.cardData.getArabicPlaceOfStudy() != null ? ByteUtils.decodeUtf8(this.cardData.getArabicPlaceOfStudy()) : "";
   }

   public final String GetPlaceOfStudy() {
      return this.cardData != null && this.cardData.getPlaceOfStudy() != null ? ByteUtils.decodeUtf8(this.cardData.getPlaceOfStudy()) : "";
   }

   public final String GetDateOfGraduation() {
      return this.cardData != null && this.cardData.getDateOfGraduation() != null ? ByteUtils.formatDate(this.cardData.getDateOfGraduation()) : "";
   }

   /**
    * Address getters add a third null check on the home address object itself, so an absent
    * address makes every home address getter return an empty string.
    */
   public final String GetHomeAddressTypeCode() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getTypeCode() != null ? ByteUtils.toHexString(this.cardData.getHomeAddress().getTypeCode()) : "";
   }

   public final String GetHomeAddressLocationCode() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getLocationCode() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getLocationCode()) : "";
   }

   public final String GetHomeAddressEmirateCode() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getEmirateCode() != null ? ByteUtils.toHexString(this.cardData.getHomeAddress().getEmirateCode()) : "";
   }

   public final String GetArabicHomeAddressEmirateDescription() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getArabicEmirateDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getArabicEmirateDescription()) : "";
   }

   public final String GetHomeAddressEmirateDescription() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getEmirateDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getEmirateDescription()) : "";
   }

   public final String GetHomeAddressCityCode() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getCityCode() != null ? ByteUtils.toHexString(this.cardData.getHomeAddress().getCityCode()) : "";
   }

   public final String GetArabicHomeAddressCityDescription() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getArabicCityDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getArabicCityDescription()) : "";
   }

   public final String GetHomeAddressCityDescription() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getCityDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getCityDescription()) : "";
   }

   public final String GetArabicHomeAddressStreet() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getArabicStreet() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getArabicStreet()) : "";
   }

   public final String GetHomeAddressStreet() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getStreet() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getStreet()) : "";
   }

   public final String GetHomeAddressPOBox() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getPoBox() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getPoBox()) : "";
   }

   public final String GetHomeAddressAreaCode() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getAreaCode() != null ? ByteUtils.toHexString(this.cardData.getHomeAddress().getAreaCode()) : "";
   }

   public final String GetArabicHomeAddressAreaDescription() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getArabicAreaDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getArabicAreaDescription()) : "";
   }

   public final String GetHomeAddressAreaDescription() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getAreaDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getAreaDescription()) : "";
   }

   public final String GetArabicHomeAddressBuildingName() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getArabicBuildingName() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getArabicBuildingName()) : "";
   }

   public final String GetHomeAddressBuildingName() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getBuildingName() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getBuildingName()) : "";
   }

   public final String GetHomeAddressFlatNo() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getFlatNo() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getFlatNo()) : "";
   }

   public final String GetHomeAddressResidentPhoneNumber() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getResidentPhoneNumber() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getResidentPhoneNumber()) : "";
   }

   public final String GetHomeAddressMobilePhoneNumber() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getMobilePhoneNumber() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getMobilePhoneNumber()) : "";
   }

   public final String GetHomeAddressEmail() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getEmail() != null ? ByteUtils.decodeUtf8(this.cardData.getHomeAddress().getEmail()) : "";
   }

   /**
    * The address data signature is returned as hex of the raw signature bytes rather than decoded
    * as text.
    */
   public final String GetHomeAddressDataSignature() {
      return this.cardData != null && this.cardData.getHomeAddress() != null && this.cardData.getHomeAddress().getDataSignature() != null ? ByteUtils.toHexString(this.cardData.getHomeAddress().getDataSignature()) : "";
   }

   /**
    * Work address getters mirror the home address ones, guarding the work address object the same
    * way, and add company name and land phone fields.
    */
   public final String GetWorkAddressTypeCode() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getTypeCode() != null ? ByteUtils.toHexString(this.cardData.getWorkAddress().getTypeCode()) : "";
   }

   public final String GetWorkAddressLocationCode() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getLocationCode() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getLocationCode()) : "";
   }

   public final String GetArabicWorkAddressCompanyName() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getArabicCompanyName() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getArabicCompanyName()) : "";
   }

   public final String GetWorkAddressCompanyName() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getCompanyName() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getCompanyName()) : "";
   }

   public final String GetWorkAddressEmirateCode() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getEmirateCode() != null ? ByteUtils.toHexString(this.cardData.getWorkAddress().getEmirateCode()) : "";
   }

   public final String GetArabicWorkAddressEmirateDescription() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getArabicEmirateDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getArabicEmirateDescription()) : "";
   }

   public final String GetWorkAddressEmirateDescription() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getEmirateDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getEmirateDescription()) : "";
   }

   public final String GetWorkAddressCityCode() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getCityCode() != null ? ByteUtils.toHexString(this.cardData.getWorkAddress().getCityCode()) : "";
   }

   public final String GetArabicWorkAddressCityDescription() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getArabicCityDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getArabicCityDescription()) : "";
   }

   public final String GetWorkAddressCityDescription() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getCityDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getCityDescription()) : "";
   }

   public final String GetArabicWorkAddressStreet() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getArabicStreet() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getArabicStreet()) : "";
   }

   public final String GetWorkAddressStreet() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getStreet() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getStreet()) : "";
   }

   public final String GetWorkAddressPOBox() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getPoBox() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getPoBox()) : "";
   }

   public final String GetWorkAddressAreaCode() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getAreaCode() != null ? ByteUtils.toHexString(this.cardData.getWorkAddress().getAreaCode()) : "";
   }

   public final String GetArabicWorkAddressAreaDescription() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getArabicAreaDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getArabicAreaDescription()) : "";
   }

   public final String GetWorkAddressAreaDescription() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getAreaDescription() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getAreaDescription()) : "";
   }

   public final String GetArabicWorkAddressBuildingName() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getArabicBuildingName() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getArabicBuildingName()) : "";
   }

   public final String GetWorkAddressBuildingName() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getBuildingName() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getBuildingName()) : "";
   }

   public final String GetWorkAddressLandPhoneNo() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getLandPhoneNo() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getLandPhoneNo()) : "";
   }

   public final String GetWorkAddressMobilePhoneNumber() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getMobilePhoneNumber() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getMobilePhoneNumber()) : "";
   }

   public final String GetWorkAddressEmail() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getEmail() != null ? ByteUtils.decodeUtf8(this.cardData.getWorkAddress().getEmail()) : "";
   }

   public final String GetWorkAddressDataSignature() {
      return this.cardData != null && this.cardData.getWorkAddress() != null && this.cardData.getWorkAddress().getDataSignature() != null ? ByteUtils.toHexString(this.cardData.getWorkAddress().getDataSignature()) : "";
   }

   /**
    * Unlike the other binary fields, the signature image and its signature are returned as Base64
    * rather than hex.
    */
   public final String GetHolderSignatureImage() {
      return this.cardData != null && this.cardData.getHolderSignatureImage() != null ? ByteUtils.encodeBase64(this.cardData.getHolderSignatureImage()) : "";
   }

   public final String GetHolderSignatureImageSignature() {
      return this.cardData != null && this.cardData.getHolderSignatureImageSignature() != null ? ByteUtils.encodeBase64(this.cardData.getHolderSignatureImageSignature()) : "";
   }

   /**
    * The url is passed to the task unchanged, and the task's string result is returned as is.
    */
   public final String CardStatus(String url) {
      return (String)AccessController.doPrivileged(new CheckCardStatusTask(this, url));
   }

   /**
    * Unboxes the task's result, so the task must return a non-null Integer.
    */
   public final int GetNumberOfAvailableFingerprints() {
      return ((Integer)AccessController.doPrivileged(new CountAppletsTask(this))).intValue();
   }

   /**
    * dir 1 selects the primary entry and dir 2 the secondary; any other dir, or a selected entry
    * that is null, gives -1, so dir 3 returns -1 and dir 1 with no primary entry also returns -1.
    */
   public final int GetFingerIndex(int dir) {
      if (dir == 1 && this.readerHandle.getBiometrics().getPrimaryBit() != null) {
         return this.readerHandle.getBiometrics().getPrimaryBit().getFingerIndex();
      } else {
         return dir == 2 && this.readerHandle.getBiometrics().getSecondaryBit() != null ? this.readerHandle.getBiometrics().getSecondaryBit().getFingerIndex() : -1;
      }
   }

   /**
    * appletDir is passed through unchanged, and it uses the same 1 or 2 numbering read by
    * GetFingerIndex.
    */
   public final String BiometricAuthentication(String url, int appletDir) {
      return (String)AccessController.doPrivileged(new BiometricAuthTask(this, url, appletDir));
   }

   /**
    * The new PIN and appletDir go to the task unchanged along with the url.
    */
   public final String PinReset(String url, String newPin, int appletDir) {
      return (String)AccessController.doPrivileged(new PinResetTask(this, url, newPin, appletDir));
   }

   /**
    * Same as PKIAuthenticateWithSPChallenge with a null challenge, so both paths run the same
    * task.
    */
   public final String PKIAuthenticate(String url, String pin) {
      return this.PKIAuthenticateWithSPChallenge(url, pin, null);
   }

   public final String PKIAuthenticateWithSPChallenge(String url, String pin, String spChallenge) { 
      return (String)AccessController.doPrivileged(new SignChallengeTask(this, url, pin, spChallenge));
   }

   /**
    * The task receives data before pin, the reverse of this method's parameter order.
    */
   public final String SignData(String url, String pin, String data) {
      return (String)AccessController.doPrivileged(new PkiOperationTask(this, url, data, pin));
   }

   /**
    * As in SignData, the challenge is handed to the action before the pin.
    */
   public final String SignChallenge(String url, String pin, String challenge) {
      return (String)AccessController.doPrivileged(new TimedCallAction(this, url, challenge, pin));
   }

   @Deprecated
   public final String SignPdfOld(String url, String pin, String data, String policy) {
      // Returns a single string; SignPdf takes the same arguments but returns an array from a
      // different action.
      return (String)AccessController.doPrivileged(new CallWithArgumentAction(this, url, data, pin, policy));
   }
   
   /**
    * Arguments reach the action in the order url, data, pin, policy, and the cast requires the
    * action to return a String array.
    */
   public final String[] SignPdf(String url, String pin, String data, String policy) {
	      return (String[])AccessController.doPrivileged(new CallForArrayAction(this, url, data, pin, policy));
   }

   public final String GetAuthCertificate() {
      return (String)AccessController.doPrivileged(new SignerCertificateAction(this));
   }

   public final String GetSignCertificate() {
      return (String)AccessController.doPrivileged(new IssuerCertificateAction(this));
   }

   public final String GetCardVersion() {
      return (String)AccessController.doPrivileged(new CardInfoAction(this));
   }

   /**
    * Hosts the applet in a window so it can run without a browser, titled with the version string
    * and closing the JVM when the window closes.
    */
   public static void main(String[] args) {
      PublicDataReader applet = new PublicDataReader();
      JFrame frame = new JFrame(applet.getAppletVersion());
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(applet);
      // With no applet container, init and start must be called by hand; init's parameter reads
      // fail and are absorbed there, so the defaults apply.
      applet.init();
      applet.start();
      frame.setSize(220, 240);
      frame.setVisible(true);
   }

   /**
    * Lets script or main override the EncryptParameters value read in init.
    */
   public final void setEncryptParameters(boolean encryptParameters) {
      this.encryptParameters = encryptParameters;
   }
   
   /**
    * hashAlg is passed through unchanged, and the cast requires the action to return a String
    * array.
    */
   public final String[] GetCAdES(int hashAlg) {
	   return (String[])AccessController.doPrivileged(new HashPaddingAction(this, hashAlg));
   }

}
