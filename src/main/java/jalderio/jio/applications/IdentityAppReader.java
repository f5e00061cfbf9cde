/*
 * Selects applet 3 and reads one data object from it with a fixed five-byte command.
 */
package jalderio.jio.applications;

import javax.smartcardio.Card;
import javax.smartcardio.ResponseAPDU;

public final class IdentityAppReader extends CardApplication {

  public IdentityAppReader(Card card) {
    this.card = card;
  }

  public boolean selectApplet() {
    return this.selectApplet((byte) 3);
  }

  public byte[] readBitGroup() {
    final byte[] commandData = new byte[] {(byte) 0x00, (byte) 0xCA, (byte) 0x7F, (byte) 0x61, (byte) 0x00};
    final ResponseAPDU responseAPDU = this.transmitApdu(commandData);
    // Unlike the other readers, this returns getBytes(), so the result keeps the two trailing
    // status bytes 90 00. Any other status gives null.
    if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == (byte) 0) {
      return responseAPDU.getBytes();
    }
    return null;

  }


}
