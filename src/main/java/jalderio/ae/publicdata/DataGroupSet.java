/*
 * Holds an address-book file's data groups in one array, slot n-1 for group n, filled by numbered
 * setters. Subclasses fix the count and name the slots through their own getters.
 */
package jalderio.ae.publicdata;

/**
 * The data groups of an address-book file, as read from their TLV records.
 */
public abstract class DataGroupSet {

	/**
	 * Entries stay null until set. Values are kept by reference, so later changes to a caller's
	 * array show through.
	 */
	protected final byte[][] dataGroups;

	/**
	 * The count must be at least 21: setDataGroup21 writes slot 20 and otherwise throws
	 * ArrayIndexOutOfBoundsException. ExtendedDataSet passes 22 and PersonalDataSet passes 21.
	 */
	protected DataGroupSet(int count) {
		dataGroups = new byte[count][];
	}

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

	/**
	 * This is the last setter every subclass inherits; group 22 has its own setter in
	 * ExtendedDataSet.
	 */
	public void setDataGroup21(byte[] value) {
		dataGroups[20] = value;
	}
}
