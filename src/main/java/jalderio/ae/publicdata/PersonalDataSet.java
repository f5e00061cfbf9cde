/*
 * Names the 21 data groups of a home address by getter, group n read from slot n-1. Unlike
 * ExtendedDataSet it has no company names, holds a flat number in group 17 and a resident phone in
 * group 18, and ends with its signature in group 21.
 */
package jalderio.ae.publicdata;

/**
 * The home address read from the address-book application, data groups 1 to 21.
 */
public class PersonalDataSet extends DataGroupSet {

	public PersonalDataSet() {
		super(21);
	}

	/**
	 * getDataGroup21 and getDataSignature read the same slot, which the inherited setDataGroup21
	 * fills.
	 */
	public byte[] getDataGroup21() {
		return dataGroups[20];
	}

	public byte[] getTypeCode() {
		return dataGroups[0];
	}

	public byte[] getLocationCode() {
		return dataGroups[1];
	}

	public byte[] getEmirateCode() {
		return dataGroups[2];
	}

	public byte[] getArabicEmirateDescription() {
		return dataGroups[3];
	}

	public byte[] getEmirateDescription() {
		return dataGroups[4];
	}

	public byte[] getCityCode() {
		return dataGroups[5];
	}

	public byte[] getArabicCityDescription() {
		return dataGroups[6];
	}

	public byte[] getCityDescription() {
		return dataGroups[7];
	}

	public byte[] getArabicStreet() {
		return dataGroups[8];
	}

	public byte[] getStreet() {
		return dataGroups[9];
	}

	public byte[] getPoBox() {
		return dataGroups[10];
	}

	public byte[] getAreaCode() {
		return dataGroups[11];
	}

	public byte[] getArabicAreaDescription() {
		return dataGroups[12];
	}

	public byte[] getAreaDescription() {
		return dataGroups[13];
	}

	public byte[] getArabicBuildingName() {
		return dataGroups[14];
	}

	public byte[] getBuildingName() {
		return dataGroups[15];
	}

	public byte[] getFlatNo() {
		return dataGroups[16];
	}

	public byte[] getResidentPhoneNumber() {
		return dataGroups[17];
	}

	/**
	 * Mobile and email sit one group earlier than in ExtendedDataSet: 19 and 20, against 20 and
	 * 21.
	 */
	public byte[] getMobilePhoneNumber() {
		return dataGroups[18];
	}

	public byte[] getEmail() {
		return dataGroups[19];
	}

	public byte[] getDataSignature() {
		return dataGroups[20];
	}
}
