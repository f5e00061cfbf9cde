/*
 * Holds the card's public fields as raw byte arrays, one field per tag, filled by the setElement
 * setters and read back through getters; nothing here decodes, checks or copies a value. The three
 * signature-ref getters read fields that other getters already expose. The home and work addresses
 * are whole data-group objects, set apart from the tag setters. Any field not yet set reads as
 * null, and setting null clears it.
 */
package jalderio.ae.publicdata;

/**
 * The public data read from the ID card. Each element is stored as read from its TLV record:
 * setElementXYZ takes the value of tag X?YZ, where X is the type and ? the file on the card.
 */
public class CardPublicData {

	/**
	 * Fields keep the caller's array itself, so changes made to that array after a set show
	 * through the getter. Fields are listed in the order of their setters below, not in tag order.
	 */
	private byte[] idNumber;
	private byte[] cardNumber;
	private byte[] photography;
	private byte[] photographySignature;
	private byte[] idType;
	private byte[] issueDate;
	/**
	 * Every date field takes type digit 4: 406, 407, 40F, 41D, 429, 42A and 431.
	 */
	private byte[] expiryDate;
	/**
	 * Every Arabic-language field takes type digit A, and sponsorName (A1A) does too, though its
	 * name says nothing of Arabic.
	 */
	private byte[] arabicTitle;
	private byte[] arabicFullName;
	private byte[] title;
	private byte[] fullName;
	private byte[] sex;
	private byte[] arabicNationality;
	private byte[] nationality;
	private byte[] nationalityCode;
	private byte[] dateOfBirth;
	private byte[] arabicPlaceOfBirth;
	private byte[] placeOfBirth;
	private byte[] arabicMotherFirstName;
	private byte[] motherFirstName;
	/**
	 * Also returned by getNonModifiableSignatureRef; set from tag 6?12.
	 */
	private byte[] cardHolderDataSf3Signature;
	/**
	 * The fields with type digit 2 are occupationCode, occupationFieldCode, maritalStatus,
	 * sponsorType, sponsorNumber, residencyType, passportTypeCode, qualificationLevelCode and
	 * fieldOfStudyCode; nationalityCode and passportCountryCode take E instead.
	 */
	private byte[] occupationCode;
	private byte[] arabicOccupation;
	private byte[] occupation;
	private byte[] familyId;
	private byte[] arabicOccupationType;
	private byte[] occupationType;
	private byte[] occupationFieldCode;
	private byte[] arabicCompanyName;
	private byte[] companyName;
	private byte[] maritalStatus;
	private byte[] husbandIdn;
	private byte[] sponsorType;
	private byte[] sponsorNumber;
	private byte[] sponsorName;
	private byte[] residencyType;
	private byte[] residencyNumber;
	private byte[] residencyExpiryDate;
	private byte[] passportNumber;
	private byte[] passportTypeCode;
	private byte[] passportCountryCode;
	private byte[] arabicPassportCountryDescription;
	private byte[] passportCountryDescription;
	private byte[] passportIssueDate;
	private byte[] passportExpiryDate;
	private byte[] qualificationLevelCode;
	private byte[] arabicQualificationLevelDescription;
	private byte[] qualificationLevelDescription;
	private byte[] arabicDegreeDescription;
	private byte[] degreeDescription;
	private byte[] fieldOfStudyCode;
	private byte[] arabicFieldOfStudy;
	private byte[] fieldOfStudy;
	private byte[] arabicPlaceOfStudy;
	private byte[] placeOfStudy;
	private byte[] dateOfGraduation;
	/**
	 * Also returned by getModifiableSignatureRef; set from tag 6?1E.
	 */
	private byte[] cardHolderDataSf5Signature;
	/**
	 * The holder's signature image and its signature, tags 6?32 and 6?33, take type digit 6, like
	 * the photo, its signature and both data signatures.
	 */
	private byte[] holderSignatureImage;
	private byte[] holderSignatureImageSignature;
	/**
	 * No setElement method sets this; only setHomeAddress fills it, with a PersonalDataSet of 21
	 * data groups.
	 */
	private PersonalDataSet homeAddress;
	/**
	 * Filled only through setWorkAddress, with 22 data groups where the home address has 21.
	 */
	private ExtendedDataSet workAddress;

	/**
	 * Each setter stores its argument as is. For example, setElementE01 takes the value of tag
	 * E?01, and getIdNumber returns that same array. A later call for the same tag replaces the
	 * value.
	 */
	public void setElementE01(byte[] value) {
		this.idNumber = value;
	}

	public byte[] getIdNumber() {
		return idNumber;
	}

	public void setElementE02(byte[] value) {
		this.cardNumber = value;
	}

	public byte[] getCardNumber() {
		return cardNumber;
	}

	/**
	 * The photo is stored as its raw value bytes; no image format is checked or decoded here.
	 */
	public void setElement603(byte[] value) {
		this.photography = value;
	}

	public byte[] getPhotography() {
		return photography;
	}

	public void setElement604(byte[] value) {
		this.photographySignature = value;
	}

	public byte[] getPhotographySignature() {
		return photographySignature;
	}

	public void setElementE05(byte[] value) {
		this.idType = value;
	}

	public byte[] getIdType() {
		return idType;
	}

	public void setElement406(byte[] value) {
		this.issueDate = value;
	}

	public byte[] getIssueDate() {
		return issueDate;
	}

	public void setElement407(byte[] value) {
		this.expiryDate = value;
	}

	/**
	 * This is the value of tag 4?07; the residency and passport expiry dates have their own tags,
	 * 4?1D and 4?2A.
	 */
	public byte[] getExpiryDate() {
		return expiryDate;
	}

	public void setElementA08(byte[] value) {
		this.arabicTitle = value;
	}

	public byte[] getArabicTitle() {
		return arabicTitle;
	}

	public void setElementA09(byte[] value) {
		this.arabicFullName = value;
	}

	public byte[] getArabicFullName() {
		return arabicFullName;
	}

	public void setElementE0A(byte[] value) {
		this.title = value;
	}

	public byte[] getTitle() {
		return title;
	}

	public void setElementE0B(byte[] value) {
		this.fullName = value;
	}

	public byte[] getFullName() {
		return fullName;
	}

	public void setElementE0C(byte[] value) {
		this.sex = value;
	}

	public byte[] getSex() {
		return sex;
	}

	public void setElementA0D(byte[] value) {
		this.arabicNationality = value;
	}

	public byte[] getArabicNationality() {
		return arabicNationality;
	}

	/**
	 * Tag E?36 fills nationality, though its neighbours use 0D and 0E; the setters follow the
	 * field order, not the tag number.
	 */
	public void setElementE36(byte[] value) {
		this.nationality = value;
	}

	public byte[] getNationality() {
		return nationality;
	}

	public void setElementE0E(byte[] value) {
		this.nationalityCode = value;
	}

	public byte[] getNationalityCode() {
		return nationalityCode;
	}

	public void setElement40F(byte[] value) {
		this.dateOfBirth = value;
	}

	public byte[] getDateOfBirth() {
		return dateOfBirth;
	}

	public void setElementA37(byte[] value) {
		this.arabicPlaceOfBirth = value;
	}

	public byte[] getArabicPlaceOfBirth() {
		return arabicPlaceOfBirth;
	}

	public void setElementE38(byte[] value) {
		this.placeOfBirth = value;
	}

	public byte[] getPlaceOfBirth() {
		return placeOfBirth;
	}

	public void setElementA10(byte[] value) {
		this.arabicMotherFirstName = value;
	}

	public byte[] getArabicMotherFirstName() {
		return arabicMotherFirstName;
	}

	public void setElementE11(byte[] value) {
		this.motherFirstName = value;
	}

	public byte[] getMotherFirstName() {
		return motherFirstName;
	}

	public void setElement612(byte[] value) {
		this.cardHolderDataSf3Signature = value;
	}

	public byte[] getCardHolderDataSf3Signature() {
		return cardHolderDataSf3Signature;
	}

	public void setElement215(byte[] value) {
		this.occupationCode = value;
	}

	public byte[] getOccupationCode() {
		return occupationCode;
	}

	public void setElementA39(byte[] value) {
		this.arabicOccupation = value;
	}

	public byte[] getArabicOccupation() {
		return arabicOccupation;
	}

	public void setElementE3A(byte[] value) {
		this.occupation = value;
	}

	public byte[] getOccupation() {
		return occupation;
	}

	/**
	 * familyId takes tag E?20, the first of the 20 to 25 run that continues with occupation type,
	 * occupation field code and company names.
	 */
	public void setElementE20(byte[] value) {
		this.familyId = value;
	}

	public byte[] getFamilyId() {
		return familyId;
	}

	public void setElementA21(byte[] value) {
		this.arabicOccupationType = value;
	}

	public byte[] getArabicOccupationType() {
		return arabicOccupationType;
	}

	public void setElementE22(byte[] value) {
		this.occupationType = value;
	}

	public byte[] getOccupationType() {
		return occupationType;
	}

	public void setElement223(byte[] value) {
		this.occupationFieldCode = value;
	}

	public byte[] getOccupationFieldCode() {
		return occupationFieldCode;
	}

	public void setElementA24(byte[] value) {
		this.arabicCompanyName = value;
	}

	public byte[] getArabicCompanyName() {
		return arabicCompanyName;
	}

	public void setElementE25(byte[] value) {
		this.companyName = value;
	}

	public byte[] getCompanyName() {
		return companyName;
	}

	public void setElement216(byte[] value) {
		this.maritalStatus = value;
	}

	public byte[] getMaritalStatus() {
		return maritalStatus;
	}

	public void setElementE17(byte[] value) {
		this.husbandIdn = value;
	}

	public byte[] getHusbandIdn() {
		return husbandIdn;
	}

	public void setElement218(byte[] value) {
		this.sponsorType = value;
	}

	public byte[] getSponsorType() {
		return sponsorType;
	}

	public void setElement219(byte[] value) {
		this.sponsorNumber = value;
	}

	public byte[] getSponsorNumber() {
		return sponsorNumber;
	}

	public void setElementA1A(byte[] value) {
		this.sponsorName = value;
	}

	public byte[] getSponsorName() {
		return sponsorName;
	}

	public void setElement21B(byte[] value) {
		this.residencyType = value;
	}

	public byte[] getResidencyType() {
		return residencyType;
	}

	public void setElementE1C(byte[] value) {
		this.residencyNumber = value;
	}

	public byte[] getResidencyNumber() {
		return residencyNumber;
	}

	public void setElement41D(byte[] value) {
		this.residencyExpiryDate = value;
	}

	public byte[] getResidencyExpiryDate() {
		return residencyExpiryDate;
	}

	/**
	 * The passport fields run from 26 to 2A, with the country descriptions at A3B and E3C placed
	 * among them.
	 */
	public void setElementE26(byte[] value) {
		this.passportNumber = value;
	}

	public byte[] getPassportNumber() {
		return passportNumber;
	}

	public void setElement227(byte[] value) {
		this.passportTypeCode = value;
	}

	public byte[] getPassportTypeCode() {
		return passportTypeCode;
	}

	public void setElementE28(byte[] value) {
		this.passportCountryCode = value;
	}

	public byte[] getPassportCountryCode() {
		return passportCountryCode;
	}

	public void setElementA3B(byte[] value) {
		this.arabicPassportCountryDescription = value;
	}

	public byte[] getArabicPassportCountryDescription() {
		return arabicPassportCountryDescription;
	}

	public void setElementE3C(byte[] value) {
		this.passportCountryDescription = value;
	}

	public byte[] getPassportCountryDescription() {
		return passportCountryDescription;
	}

	public void setElement429(byte[] value) {
		this.passportIssueDate = value;
	}

	public byte[] getPassportIssueDate() {
		return passportIssueDate;
	}

	public void setElement42A(byte[] value) {
		this.passportExpiryDate = value;
	}

	public byte[] getPassportExpiryDate() {
		return passportExpiryDate;
	}

	public void setElement22B(byte[] value) {
		this.qualificationLevelCode = value;
	}

	public byte[] getQualificationLevelCode() {
		return qualificationLevelCode;
	}

	public void setElementA3D(byte[] value) {
		this.arabicQualificationLevelDescription = value;
	}

	public byte[] getArabicQualificationLevelDescription() {
		return arabicQualificationLevelDescription;
	}

	public void setElementE3E(byte[] value) {
		this.qualificationLevelDescription = value;
	}

	public byte[] getQualificationLevelDescription() {
		return qualificationLevelDescription;
	}

	public void setElementA2C(byte[] value) {
		this.arabicDegreeDescription = value;
	}

	public byte[] getArabicDegreeDescription() {
		return arabicDegreeDescription;
	}

	public void setElementE2D(byte[] value) {
		this.degreeDescription = value;
	}

	public byte[] getDegreeDescription() {
		return degreeDescription;
	}

	/**
	 * The suffix 2C appears both here (2?2C) and in setElementA2C; only the type digit tells the
	 * two tags apart.
	 */
	public void setElement22C(byte[] value) {
		this.fieldOfStudyCode = value;
	}

	public byte[] getFieldOfStudyCode() {
		return fieldOfStudyCode;
	}

	public void setElementA3F(byte[] value) {
		this.arabicFieldOfStudy = value;
	}

	public byte[] getArabicFieldOfStudy() {
		return arabicFieldOfStudy;
	}

	public void setElementE40(byte[] value) {
		this.fieldOfStudy = value;
	}

	public byte[] getFieldOfStudy() {
		return fieldOfStudy;
	}

	public void setElementA2F(byte[] value) {
		this.arabicPlaceOfStudy = value;
	}

	public byte[] getArabicPlaceOfStudy() {
		return arabicPlaceOfStudy;
	}

	public void setElementE30(byte[] value) {
		this.placeOfStudy = value;
	}

	public byte[] getPlaceOfStudy() {
		return placeOfStudy;
	}

	public void setElement431(byte[] value) {
		this.dateOfGraduation = value;
	}

	public byte[] getDateOfGraduation() {
		return dateOfGraduation;
	}

	/**
	 * Writes the same field that getModifiableSignatureRef returns.
	 */
	public void setElement61E(byte[] value) {
		this.cardHolderDataSf5Signature = value;
	}

	public byte[] getCardHolderDataSf5Signature() {
		return cardHolderDataSf5Signature;
	}

	public void setElement632(byte[] value) {
		this.holderSignatureImage = value;
	}

	public byte[] getHolderSignatureImage() {
		return holderSignatureImage;
	}

	public void setElement633(byte[] value) {
		this.holderSignatureImageSignature = value;
	}

	public byte[] getHolderSignatureImageSignature() {
		return holderSignatureImageSignature;
	}

	/**
	 * Returns the same array as getPhotographySignature; the Ref getters read no separate field
	 * and return no copy.
	 */
	public byte[] getPhotoSignatureRef() {
		return photographySignature;
	}

	/**
	 * Returns the same array as getCardHolderDataSf3Signature, filled by setElement612.
	 */
	public byte[] getNonModifiableSignatureRef() {
		return cardHolderDataSf3Signature;
	}

	/**
	 * Returns the same array as getCardHolderDataSf5Signature, filled by setElement61E.
	 */
	public byte[] getModifiableSignatureRef() {
		return cardHolderDataSf5Signature;
	}

	/**
	 * Stores the caller's object itself, so data groups set on it afterwards are seen through
	 * getHomeAddress.
	 */
	public void setHomeAddress(PersonalDataSet homeAddress) {
		this.homeAddress = homeAddress;
	}

	public PersonalDataSet getHomeAddress() {
		return homeAddress;
	}

	/**
	 * Takes an ExtendedDataSet rather than a PersonalDataSet, because the work address carries a
	 * 22nd group.
	 */
	public void setWorkAddress(ExtendedDataSet workAddress) {
		this.workAddress = workAddress;
	}

	/**
	 * Null until setWorkAddress is called; no setElement method touches it.
	 */
	public ExtendedDataSet getWorkAddress() {
		return workAddress;
	}
}
