/*
 * Reads two address-book files from a smart card through the CardApplication base class.
 * selectApplet sends a fixed command and reports success only on status word 90 00.
 * readHomeAddressBook and readWorkAddressBook each select a file, read it whole and split its TLV
 * content into numbered data groups of a PersonalDataSet or ExtendedDataSet. Each reader keeps the
 * raw bytes for its getter. It prints a message and returns null when the file cannot be selected
 * or comes back empty.
 */
package jalderio.jio.applications;

import jalderio.ae.publicdata.ExtendedDataSet;
import jalderio.ae.publicdata.PersonalDataSet;
import jalderio.jio.utils.CertificateUtils;

import javax.smartcardio.Card;
import javax.smartcardio.ResponseAPDU;

public final class AddressBookApplication extends CardApplication
{
    /**
     * Raw bytes of the last non-empty home file read; this stays null until readHomeAddressBook
     * gets data.
     */
    private byte[] homeAddressBookData;
    /**
     * Raw bytes of the last non-empty work file read, set only by readWorkAddressBook.
     */
    private byte[] workAddressBookData;

    public final byte[] getHomeAddressBookData()
    {
        return this.homeAddressBookData;
    }

    public final byte[] getWorkAddressBookData()
    {
        return this.workAddressBookData;
    }

    public AddressBookApplication(Card card)
    {
        // The card goes into the field inherited from CardApplication, and every command below is
        // sent through the inherited helpers.
        this.card = card;
    }

    public final boolean selectApplet()
    {
        // The command bytes are fixed, and the response is judged only by its status word.
        ResponseAPDU response = this.transmitApdu(new byte[]{(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x0C, (byte) 0xA0, (byte) 0x00, (byte) 0x00,
                (byte) 0x02, (byte) 0x43, (byte) 0x00, (byte) 0x13, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x05});

        // Only the status pair 90 00 counts as success; any other pair returns false.
        if (response.getSW1() == 0x90 && response.getSW2() == 0x00)
        {
            return true;
        }

        return false;
    }

    public final PersonalDataSet readHomeAddressBook()
    {
        byte[] buf;

        // select home address book file and read it fully
        if (this.selectFile((byte) 0x0A, (byte) 0x02))
        {
            buf = this.readAll();
        }
        else
        {
            System.out.println("Home Address Book is not available on card  ");
            // A failed select returns at once, so homeAddressBookData keeps whatever an earlier
            // read stored.
            return null;
        }

        // parse data group structures
        if (buf != null && buf.length > 0)
        {
            this.homeAddressBookData = buf;

            PersonalDataSet data = new PersonalDataSet();
            // The whole buffer is passed first with -1, and element 0 of the result becomes
            // contents. Each group is then looked up in contents by its own tag, keeping element 0
            // again: for example, tag 0x2201 fills group 1 and 0x6215 fills group 21.
            byte[] contents = CertificateUtils.parseTlvRecords(buf, -1)[0];
            data.setDataGroup1(CertificateUtils.parseTlvRecords(contents, 0x2201)[0]);
            data.setDataGroup2(CertificateUtils.parseTlvRecords(contents, 0xE202)[0]);
            data.setDataGroup3(CertificateUtils.parseTlvRecords(contents, 0x2203)[0]);
            data.setDataGroup4(CertificateUtils.parseTlvRecords(contents, 0xA204)[0]);
            data.setDataGroup5(CertificateUtils.parseTlvRecords(contents, 0xE205)[0]);
            data.setDataGroup6(CertificateUtils.parseTlvRecords(contents, 0x2206)[0]);
            data.setDataGroup7(CertificateUtils.parseTlvRecords(contents, 0xA207)[0]);
            data.setDataGroup8(CertificateUtils.parseTlvRecords(contents, 0xE208)[0]);
            data.setDataGroup9(CertificateUtils.parseTlvRecords(contents, 0xA209)[0]);
            data.setDataGroup10(CertificateUtils.parseTlvRecords(contents, 0xE20A)[0]);
            data.setDataGroup11(CertificateUtils.parseTlvRecords(contents, 0xE20B)[0]);
            data.setDataGroup12(CertificateUtils.parseTlvRecords(contents, 0x220C)[0]);
            data.setDataGroup13(CertificateUtils.parseTlvRecords(contents, 0xA20D)[0]);
            data.setDataGroup14(CertificateUtils.parseTlvRecords(contents, 0xE20E)[0]);
            data.setDataGroup15(CertificateUtils.parseTlvRecords(contents, 0xA20F)[0]);
            data.setDataGroup16(CertificateUtils.parseTlvRecords(contents, 0xE210)[0]);
            data.setDataGroup17(CertificateUtils.parseTlvRecords(contents, 0xE211)[0]);
            data.setDataGroup18(CertificateUtils.parseTlvRecords(contents, 0xE212)[0]);
            data.setDataGroup19(CertificateUtils.parseTlvRecords(contents, 0xE213)[0]);
            data.setDataGroup20(CertificateUtils.parseTlvRecords(contents, 0xE214)[0]);
            data.setDataGroup21(CertificateUtils.parseTlvRecords(contents, 0x6215)[0]);
            return data;
        }
        else
        {
            // An empty file is reported the same way as a failed select and ends in the null
            // return.
            System.out.println("Home Address Book is not available on card ");
        }

        // error
        return null;
    }

    public final ExtendedDataSet readWorkAddressBook()
    {
        byte[] buf;

        // select work address book file and read it fully
        if (this.selectFile((byte) 0x0A, (byte) 0x03))
        {
            buf = this.readAll();
        }
        else
        {
            System.out.println("Work Address Book is not available on card ");
            return null;
        }

        // parse data group structures
        if (buf != null && buf.length > 0)
        {
            this.workAddressBookData = buf;

            ExtendedDataSet data = new ExtendedDataSet();
            // This uses the same two-step parse as the home book, filling 22 groups instead of 21.
            byte[] contents = CertificateUtils.parseTlvRecords(buf, -1)[0];
            data.setDataGroup1(CertificateUtils.parseTlvRecords(contents, 0x2316)[0]);
            data.setDataGroup2(CertificateUtils.parseTlvRecords(contents, 0xE317)[0]);
            data.setDataGroup3(CertificateUtils.parseTlvRecords(contents, 0xA318)[0]);
            data.setDataGroup4(CertificateUtils.parseTlvRecords(contents, 0xE319)[0]);
            data.setDataGroup5(CertificateUtils.parseTlvRecords(contents, 0x231A)[0]);
            data.setDataGroup6(CertificateUtils.parseTlvRecords(contents, 0xA31B)[0]);
            data.setDataGroup7(CertificateUtils.parseTlvRecords(contents, 0xE31C)[0]);
            data.setDataGroup8(CertificateUtils.parseTlvRecords(contents, 0x231D)[0]);
            data.setDataGroup9(CertificateUtils.parseTlvRecords(contents, 0xA31E)[0]);
            data.setDataGroup10(CertificateUtils.parseTlvRecords(contents, 0xE31F)[0]);
            // Groups 11 to 13 are not set in tag order: 0xE320 feeds group 13, then 0xA321 and
            // 0xE322 feed groups 11 and 12.
            data.setDataGroup13(CertificateUtils.parseTlvRecords(contents, 0xE320)[0]);
            data.setDataGroup11(CertificateUtils.parseTlvRecords(contents, 0xA321)[0]);
            data.setDataGroup12(CertificateUtils.parseTlvRecords(contents, 0xE322)[0]);
            data.setDataGroup14(CertificateUtils.parseTlvRecords(contents, 0x2323)[0]);
            data.setDataGroup15(CertificateUtils.parseTlvRecords(contents, 0xA324)[0]);
            data.setDataGroup16(CertificateUtils.parseTlvRecords(contents, 0xE325)[0]);
            data.setDataGroup17(CertificateUtils.parseTlvRecords(contents, 0xA326)[0]);
            data.setDataGroup18(CertificateUtils.parseTlvRecords(contents, 0xE327)[0]);
            data.setDataGroup19(CertificateUtils.parseTlvRecords(contents, 0xE328)[0]);
            data.setDataGroup20(CertificateUtils.parseTlvRecords(contents, 0xE329)[0]);
            data.setDataGroup21(CertificateUtils.parseTlvRecords(contents, 0xE32A)[0]);
            data.setDataGroup22(CertificateUtils.parseTlvRecords(contents, 0x632B)[0]);
            return data;
        }
        else
        {
            System.out.println("Work Address Book is not available on card ");
        }

        // error
        return null;
    }

}
