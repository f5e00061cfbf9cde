package jalderio.ae.publicdata;

/**
 * The work address read from the address-book application, data groups 1 to 22.
 */
public class ExtendedDataSet {

	private byte[][] dataGroups = new byte[22][];

	public void setDataGroup1(byte[] value) {
		dataGroups[0] = value;
	}

	public void setDataGroup2(byte[] value) {
		dataGroups[1] = value;
	}

	public void setDataGroup3(byte[] value) {
		dataGroups[2] = value;
	}

	public void setDataGroup4(byte[] value) {
		dataGroups[3] = value;
	}

	public void setDataGroup5(byte[] value) {
		dataGroups[4] = value;
	}

	public void setDataGroup6(byte[] value) {
		dataGroups[5] = value;
	}

	public void setDataGroup7(byte[] value) {
		dataGroups[6] = value;
	}

	public void setDataGroup8(byte[] value) {
		dataGroups[7] = value;
	}

	public void setDataGroup9(byte[] value) {
		dataGroups[8] = value;
	}

	public void setDataGroup10(byte[] value) {
		dataGroups[9] = value;
	}

	public void setDataGroup11(byte[] value) {
		dataGroups[10] = value;
	}

	public void setDataGroup12(byte[] value) {
		dataGroups[11] = value;
	}

	public void setDataGroup13(byte[] value) {
		dataGroups[12] = value;
	}

	public void setDataGroup14(byte[] value) {
		dataGroups[13] = value;
	}

	public void setDataGroup15(byte[] value) {
		dataGroups[14] = value;
	}

	public void setDataGroup16(byte[] value) {
		dataGroups[15] = value;
	}

	public void setDataGroup17(byte[] value) {
		dataGroups[16] = value;
	}

	public void setDataGroup18(byte[] value) {
		dataGroups[17] = value;
	}

	public void setDataGroup19(byte[] value) {
		dataGroups[18] = value;
	}

	public void setDataGroup20(byte[] value) {
		dataGroups[19] = value;
	}

	public void setDataGroup21(byte[] value) {
		dataGroups[20] = value;
	}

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
