package jalderio.jio.applications;

import jalderio.ae.exceptions.StatusException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.smartcardio.Card;
import javax.smartcardio.ResponseAPDU;

public final class AppVariantReader extends CardApplication {

  private int variant;

  public AppVariantReader(Card card, int variant) {
    this.card = card;
    this.variant = variant;
  }

  public boolean selectApplet() {
    if (this.variant == 1) {
      return selectApplet((byte) 2);
    } else {
      return selectApplet((byte) 4);
    }
  }

  public byte[] readAppData() {
    boolean selectResult = this.selectFile((byte) 0, (byte) 6);
    if (selectResult == true) {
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

  public byte[] readSelectedData() {
    if (this.variant == 2) {
      final byte[] selectFile = new byte[] {(byte) 0x00, (byte) 0x2a, (byte) 0x9e, (byte) 0x9a, (byte) 0x00};
      final ResponseAPDU responseAPDU = this.transmitApdu(selectFile);
      if ((responseAPDU.getSW1() != 0x90) || (responseAPDU.getSW2() != (byte) 0)) {
        return null;
      }
    }
    final byte[] readApp = new byte[] {(byte) 0x00, (byte) 0xc0, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    final ResponseAPDU responseAPDU = this.transmitApdu(readApp);
    if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == (byte) 0) {
      final byte[] responseData = this.getResponseData(responseAPDU);
      return responseData;
    }
    return null;
  }

  public byte[] sendCommand(byte[] commandData) {
    final byte[] commandHeader = new byte[] {(byte) 0x00, (byte) 0x82, (byte) 0x00, (byte) 0x00, (byte) 0x10};
    final byte[] commandBytes = new byte[5 + commandData.length];
    for (int i = 0; i < 5; ++i) {
      commandBytes[i] = commandHeader[i];
    }
    for (int i = 0; i < commandData.length; ++i) {
      commandBytes[i + 5] = commandData[i];
    }

    final ResponseAPDU responseAPDU = this.transmitApdu(commandBytes);
    if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == (byte) 0) {
      final byte[] responseData = this.getResponseData(responseAPDU);
      return responseData;
    }
    return null;
  }

  public byte[] transmit2(final byte[] command) {
    final byte[] array = new byte[command.length];
    for (int i = 0; i < command.length; ++i) {
      array[i] = command[i];
    }
    final ResponseAPDU transmit = this.transmitApdu(array);
    return this.getResponseData(transmit);
  }

  public byte[] transmitChecked(final byte[] command) {
    final byte[] array = new byte[command.length];
    for (int i = 0; i < command.length; ++i) {
      array[i] = command[i];
    }
    final ResponseAPDU transmit = this.transmitApdu(array);
    if (transmit.getSW1() == 0x90 && transmit.getSW2() == (byte) 0) {
      return this.getResponseData(transmit);
    }
    return null;
  }

  public byte[] readRecord(long recordId) {
    final byte[] array = new byte[] {
        (byte) 0x00, (byte) 0x22, (byte) 0x41, (byte) 0xb6, (byte) 0x06, (byte) 0x80, (byte) 0x01, (byte) 0x00,
        (byte) 0x84, (byte) 0x01, (byte) 0x00
    };
    if (this.variant == 1) {
      array[7] = (byte) 0x12;
    } else {
      array[7] = (byte) 0x02;
    }
    array[10] = (byte) recordId;
    final ResponseAPDU transmit = this.transmitApdu(array);
    if (transmit.getSW1() == 0x90 && transmit.getSW2() == (byte) 0) {
      return this.getResponseData(transmit);
    }
    return null;
  }

  public byte[] sendSignature(byte[] signature) {
    final byte[] array = new byte[] {
        (byte) 0x30, (byte) 0x21, (byte) 0x30, (byte) 0x09, (byte) 0x06, (byte) 0x05, (byte) 0x2b, (byte) 0x0e,
        (byte) 0x03, (byte) 0x02, (byte) 0x1a, (byte) 0x05, (byte) 0x00, (byte) 0x04, (byte) 0x14
    };
    final byte[] array2 = new byte[42];
    if (this.variant == 1) {
      array2[0] = (byte) 0x80;
      array2[1] = (byte) 0x2a;
      array2[2] = (byte) 0x9e;
      array2[3] = (byte) 0xac;
    } else {
      array2[0] = (byte) 0x00;
      array2[1] = (byte) 0x2a;
      array2[2] = (byte) 0x90;
      array2[3] = (byte) 0xa0;
    }
    array2[4] = (byte) 0x25;
    array2[5] = (byte) 0x90;
    array2[6] = (byte) 0x23;
    for (int i = 0; i < 15; ++i) {
      array2[i + 7] = array[i];
    }
    for (int j = 0; j < 20; ++j) {
      array2[j + 22] = signature[j];
    }
    final ResponseAPDU transmit = this.transmitApdu(array2);
    if (transmit.getSW1() != 0x90 || transmit.getSW2() != (byte) 0) {
      return null;
    }
    return this.getResponseData(transmit);
  }

  public byte[] hashAndSend(final byte[] array2) throws StatusException {
    byte[] digest;
    try {
      final MessageDigest instance = MessageDigest.getInstance("SHA1");
      instance.update(array2);
      digest = instance.digest();
    } catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
      throw new StatusException(ex);
    }
    return this.sendSignature(digest);
  }

  public byte[] getChallenge() {
    final byte[] array = new byte[] {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    };
    if (this.variant == 2) {
      array[1] = (byte) 0x2a;
      array[2] = (byte) 0x9e;
      array[3] = (byte) 0x9a;
    }
    final ResponseAPDU responseAPDU = this.transmitApdu(array);
    if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == (byte) 0) {
      return this.getResponseData(responseAPDU);
    }
    return null;
  }
}
