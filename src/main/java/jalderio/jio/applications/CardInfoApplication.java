/*
 * Reads card information through the CardApplication base class. selectApplet delegates to the
 * inherited overload with -1. readRecord sends a fixed record-read command and returns the
 * response data on status 90 00, or null otherwise. getVersion repeats that same command and maps
 * bytes 12 and 13 of the record to a version number.
 */
package jalderio.jio.applications;

import javax.smartcardio.Card;
import javax.smartcardio.ResponseAPDU;

public final class CardInfoApplication extends CardApplication
{

    public CardInfoApplication(Card card)
    {
        this.card = card;
    }

    public final boolean selectApplet()
    {
        return this.selectApplet((byte) -1);
    }

    public final byte[] readRecord()
    {
        ResponseAPDU response = this.transmitApdu(new byte[]{(byte) 0x00, (byte) 0xB2, (byte) 0x01, (byte) 0x04, (byte) 0x00});
        byte[] data;

        if (response.getSW1() == 0x90 && response.getSW2() == 0x00)
        {
            data = this.getResponseData(response);
        }
        else
        {
            return null;
        }

        return data;
    }

    public final int getVersion()
    {
        // This sends the same command as readRecord instead of calling it.
        ResponseAPDU response = this.transmitApdu(new byte[]{(byte) 0x00, (byte) 0xB2, (byte) 0x01, (byte) 0x04, (byte) 0x00});
        byte[] data;

        if (response.getSW1() == 0x90 && response.getSW2() == 0x00)
        {
            data = this.getResponseData(response);
        }
        else
        {
            data = null;
        }

        if (data == null)
        {
            return 0;
        }

        // Bytes 12 and 13 decide the result: 00 30 gives 1, 00 31 gives 2, and anything else gives
        // 0. The record must hold at least 14 bytes, or the indexing throws.
        if (data[12] == 0x00 && data[13] == 0x30)
        {
            return 1;
        }
        else if (data[12] == 0x00 && data[13] == 0x31)
        {
            return 2;
        }
        else
        {
            return 0;
        }
    }

}
