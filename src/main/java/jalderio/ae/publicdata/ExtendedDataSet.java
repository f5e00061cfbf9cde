/*
 * Names the 22 data groups of a work address by getter. The layout differs from PersonalDataSet:
 * company names in groups 3 and 4 push the emirate, city, street, PO box, area and building groups
 * two places later. There is no flat number, group 19 is a land phone, and group 22 is the
 * signature.
 */
package jalderio.ae.publicdata;

/**
 * The work address read from the address-book application, data groups 1 to 22.
 */
public class ExtendedDataSet extends DataGroupSet {

	public ExtendedDataSet() {
		super(22);
	}

	/**
	 * Only this class can fill slot 21; getDataGroup22 and getDataSignature both read it.
	 */
	public void setDataGroup22(byte[] value) {
		dataGroups[21] = value;
	}

	public byte[] getDataGroup22() {
		return dataGroups[21];
	}

	public byte[] getTypeCode() {
		return dataGroups[0];
	}

	public byte[] getLocationCode() {
		return dataGroups[1];
	}

	public byte[] getArabicCompanyName() {
		return dataGroups[2];
	}

	public byte[] getCompanyName() {
		return dataGroups[3];
	}

	public byte[] getEmirateCode() {
		return dataGroups[4];
	}

	public byte[] getArabicEmirateDescription() {
		return dataGroups[5];
	}

	public byte[] getEmirateDescription() {
		return dataGroups[6];
	}

	public byte[] getCityCode() {
		return dataGroups[7];
	}

	public byte[] getArabicCityDescription() {
		return dataGroups[8];
	}

	public byte[] getCityDescription() {
		return dataGroups[9];
	}

	public byte[] getArabicStreet() {
		return dataGroups[10];
	}

	public byte[] getStreet() {
		return dataGroups[11];
	}

	public byte[] getPoBox() {
		return dataGroups[12];
	}

	public byte[] getAreaCode() {
		return dataGroups[13];
	}

	public byte[] getArabicAreaDescription() {
		return dataGroups[14];
	}

	public byte[] getAreaDescription() {
		return dataGroups[15];
	}

	public byte[] getArabicBuildingName() {
		return dataGroups[16];
	}

	public byte[] getBuildingName() {
		return dataGroups[17];
	}

	/**
	 * Group 19, where PersonalDataSet's resident phone is group 18.
	 */
	public byte[] getLandPhoneNo() {
		return dataGroups[18];
	}

	public byte[] getMobilePhoneNumber() {
		return dataGroups[19];
	}

	public byte[] getEmail() {
		return dataGroups[20];
	}

	public byte[] getDataSignature() {
		return dataGroups[21];
	}
}
