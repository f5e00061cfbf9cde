/*
 * Talks to one card applet whose commands come in two variants. The constructor fixes the variant
 * value, and six of the methods read it to choose the applet number, the file length, header bytes
 * or an extra step. Each command method builds a fixed APDU, sends it through the inherited
 * transmitApdu and returns the response data only when the status word is 90 00, otherwise null.
 * transmitUnchecked is the one method that returns data whatever the status. hashAndSend computes
 * a SHA-1 digest and hands it to sendHash, which wraps it in a 42-byte command.
 */
package jalderio.jio.applications;

import jalderio.ae.exceptions.StatusException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.smartcardio.Card;
import javax.smartcardio.ResponseAPDU;

public final class AppVariantReader extends CardApplication {

  /**
   * Only the value 1 is tested by selectApplet, readCertificateData, selectKey and sendHash, so
   * every other value, including 2, takes their else branches. readSignature and getChallenge test
   * for exactly 2 instead, so a value such as 3 gets the plain path in those two methods.
   */
  private int variant;

  public AppVariantReader(Card card, int variant) {
    this.card = card;
    this.variant = variant;
  }

  /**
   * Variant 1 selects applet 2 and any other variant selects applet 4, both through the inherited
   * selectApplet(byte).
   */
  public boolean selectApplet() {
    if (this.variant == 1) {
      return selectApplet((byte) 2);
    } else {
      return selectApplet((byte) 4);
    }
  }

  public byte[] readCertificateData() {
    // Reads only after the file selection succeeds: variant 1 asks readBytes for 2800 bytes and
    // any other variant for 3719. A failed selection gives null.
    if (this.selectFile((byte) 0, (byte) 6)) {
      byte[] result;
      if (this.variant == 1) {
        result = this.readBytes(2800);
      } else {
        result = this.readBytes(3719);
      }
      return result;
    }
    return null;
  }

  public byte[] readSignature() {
    // For variant 2 this first command must return 90 00, or the method stops with null and the
    // second command is never sent. Other variants send only the second command.
    if (this.variant == 2) {
      final byte[] computeSignature = new byte[] {(byte) 0x00, (byte) 0x2a, (byte) 0x9e, (byte) 0x9a, (byte) 0x00};
      final ResponseAPDU responseAPDU = this.transmitApdu(computeSignature);
      if (responseAPDU.getSW1() != 0x90 || responseAPDU.getSW2() != 0) {
        return null;
      }
    }
    // Sent for every variant; its response data is returned on 90 00, otherwise null.
    final byte[] getResponse = new byte[] {(byte) 0x00, (byte) 0xc0, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    final ResponseAPDU responseAPDU = this.transmitApdu(getResponse);
    if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == 0) {
      return this.getResponseData(responseAPDU);
    }
    return null;
  }

  public byte[] sendMutualAuthentication(byte[] commandData) {
    // The five header bytes are copied unchanged, so the last one stays 0x10 whatever length
    // commandData has. The data follows from offset 5, giving 5 + commandData.length bytes, for
    // example 21 for 16 data bytes.
    final byte[] commandHeader = new byte[] {(byte) 0x00, (byte) 0x82, (byte) 0x00, (byte) 0x00, (byte) 0x10};
    final byte[] commandBytes = new byte[5 + commandData.length];
    for (int i = 0; i < 5; ++i) {
      commandBytes[i] = commandHeader[i];
    }
    for (int i = 0; i < commandData.length; ++i) {
      commandBytes[i + 5] = commandData[i];
    }

    final ResponseAPDU responseAPDU = this.transmitApdu(commandBytes);
    if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == 0) {
      return this.getResponseData(responseAPDU);
    }
    return null;
  }

  /**
   * The status word is ignored and never reaches the caller, so an error response still comes back
   * as data. transmitChecked does the same send but yields null unless the status is 90 00.
   */
  public byte[] transmitUnchecked(final byte[] command) {
    return this.getResponseData(this.transmitApdu(command));
  }

  public byte[] transmitChecked(final byte[] command) {
    final ResponseAPDU response = this.transmitApdu(command);
    if (response.getSW1() == 0x90 && response.getSW2() == 0) {
      return this.getResponseData(response);
    }
    return null;
  }

  public byte[] selectKey(long keyRef) {
    final byte[] command = new byte[] {
        (byte) 0x00, (byte) 0x22, (byte) 0x41, (byte) 0xb6, (byte) 0x06, (byte) 0x80, (byte) 0x01, (byte) 0x00,
        (byte) 0x84, (byte) 0x01, (byte) 0x00
    };
    // Byte 7 depends on the variant. Byte 10 takes keyRef cast to byte, so only its low eight bits
    // survive: keyRef 258 (0x102) is sent as 0x02.
    if (this.variant == 1) {
      command[7] = (byte) 0x12;
    } else {
      command[7] = (byte) 0x02;
    }
    command[10] = (byte) keyRef;
    final ResponseAPDU response = this.transmitApdu(command);
    if (response.getSW1() == 0x90 && response.getSW2() == 0) {
      return this.getResponseData(response);
    }
    return null;
  }

  public byte[] sendHash(byte[] hash) {
    final byte[] digestInfo = new byte[] {
        (byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06, (byte) 0x05, (byte) 0x2b, (byte) 0x0e,
        (byte) 0x03, (byte) 0x02, (byte) 0x1a, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x14
    };
    // Layout is 5 header bytes, then 0x90 0x23, then the 15-byte digestInfo prefix at 7..21 and
    // the hash at 22..41, 42 bytes in all. 0x25 (37) counts the 2 + 15 + 20 bytes after the
    // header, and 0x23 (35) counts 15 + 20.
    final byte[] command = new byte[42];
    // The two variants differ in header bytes 0, 2 and 3; byte 1 is 0x2a in both.
    if (this.variant == 1) {
      command[0] = (byte) 0x80;
      command[1] = (byte) 0x2a;
      command[2] = (byte) 0x9e;
      command[3] = (byte) 0xac;
    } else {
      command[0] = (byte) 0x00;
      command[1] = (byte) 0x2a;
      command[2] = (byte) 0x90;
      command[3] = (byte) 0xa0;
    }
    command[4] = (byte) 0x25;
    command[5] = (byte) 0x90;
    command[6] = (byte) 0x23;
    for (int i = 0; i < 15; ++i) {
      command[i + 7] = digestInfo[i];
    }
    // Copies exactly 20 bytes, so a shorter hash throws ArrayIndexOutOfBoundsException and any
    // bytes past index 19 are ignored.
    for (int j = 0; j < 20; ++j) {
      command[j + 22] = hash[j];
    }
    final ResponseAPDU response = this.transmitApdu(command);
    if (response.getSW1() != 0x90 || response.getSW2() != 0) {
      return null;
    }
    return this.getResponseData(response);
  }

  public byte[] hashAndSend(final byte[] data) throws StatusException {
    byte[] digest;
    try {
      // A SHA-1 digest is 20 bytes, which matches the fixed hash length that sendHash copies.
      final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
      sha1.update(data);
      digest = sha1.digest();
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
      throw new StatusException(ex);
    }
    return this.sendHash(digest);
  }

  public byte[] getChallenge() {
    final byte[] command = new byte[] {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    };
    // Only variant 2 fills bytes 1 to 3; every other variant sends five zero bytes.
    if (this.variant == 2) {
      command[1] = (byte) 0x2a;
      command[2] = (byte) 0x9e;
      command[3] = (byte) 0x9a;
    }
    final ResponseAPDU responseAPDU = this.transmitApdu(command);
    if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == 0) {
      return this.getResponseData(responseAPDU);
    }
    return null;
  }
}
