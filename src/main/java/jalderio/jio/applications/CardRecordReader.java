/*
 * Reads elementary files from applet 1 of the card and copies tagged values from them into a
 * CardPublicData object. Each load method calls selectFile with first byte 2, reads the file with
 * readAll and caches the raw bytes in a field for the getters. It then splits the bytes with
 * CertificateUtils.parseTlvRecords, first with -1 and then, inside the first record, by numeric
 * tag, handing each first match to a setter. The command methods send fixed headers and return
 * response data on 90 00 or null, except verifyCipheredPin, which returns a result code. Both
 * loadNonModifiableEf and loadModifiableEf write setElementA10 and setElementE11, so the later
 * call decides those values.
 */
package jalderio.jio.applications;

import jalderio.ae.exceptions.ExceptionCodes;
import jalderio.ae.exceptions.StatusException;
import jalderio.ae.publicdata.CardPublicData;
import jalderio.jio.utils.CertificateUtils;

import javax.smartcardio.Card;
import javax.smartcardio.ResponseAPDU;

public final class CardRecordReader extends CardApplication {

    /**
     * These fields hold raw file bytes cached by the load and read methods. Each stays null until
     * its file is selected and readAll returns non-null, and a later null read keeps the previous
     * value.
     */
    private byte[] efIndex;
    private byte[] photoEf;
    private byte[] modifiableEf;
    private byte[] nonModifiableEf;
    /**
     * Set only by readRootCertificateEf, which parses nothing into CardPublicData.
     */
    private byte[] rootCertificateEf;
    /**
     * Set only by loadCardSecurityEf; its getter is the last method of the class.
     */
    private byte[] cardSecurityEf;

    /**
     * Each getter returns the cached array itself, not a copy, so changes made by a caller alter
     * the cached bytes.
     */
    public byte[] getEfIndex() {
        return this.efIndex;
    }

    public byte[] getPhotoEf() {
        return this.photoEf;
    }

    public byte[] getModifiableEf() {
        return this.modifiableEf;
    }

    public byte[] getNonModifiableEf() {
        return this.nonModifiableEf;
    }

    public byte[] getRootCertificateEf() {
        return this.rootCertificateEf;
    }

    public CardRecordReader(Card card) {
        this.card = card;
    }

    /**
     * Selects applet number 1 through the inherited selectApplet(byte).
     */
    public boolean selectApplet() {
        return selectApplet((byte) 1);
    }

    /**
     * No selectFile call precedes this fixed five-byte command. It returns the response data on 90
     * 00 and null otherwise.
     */
    public byte[] readSerialNumber() {
        final ResponseAPDU responseAPDU = this.transmitApdu(new byte[] {(byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, (byte) 0x08});
        if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == 0) {
            return this.getResponseData(responseAPDU);
        }
        return null;
    }

    /**
     * Selects file (2, 1) and stores the values for tags 57601 and 57602. Nothing checks for empty
     * results here, so if parseTlvRecords returns an empty array at either step, indexing [0]
     * throws ArrayIndexOutOfBoundsException. parseTlvRecords is also reached when readAll is null.
     */
    public void loadEfIndex(CardPublicData cardPublicData) {
        if (selectFile((byte) 2, (byte) 1)) {
            final byte[] readAll = readAll();
            if (readAll != null) {
                this.efIndex = readAll;
            }
            // The outer split uses -1, and the tag lookups below search only inside array[0], so
            // any later records are ignored.
            final byte[][] array = CertificateUtils.parseTlvRecords(readAll, -1);
            // Each setter receives the first record that matches its tag; a repeated tag's later
            // occurrences are dropped.
            cardPublicData.setElementE01(CertificateUtils.parseTlvRecords(array[0], 57601)[0]);
            cardPublicData.setElementE02(CertificateUtils.parseTlvRecords(array[0], 57602)[0]);
        }
    }

    /**
     * Follows the same steps as loadEfIndex for file (2, 2) with tags 25091 and 25092, and it has
     * no empty-result checks either. photoEf keeps its old value if readAll returns null.
     */
    public void loadPhotoEf(CardPublicData cardPublicData) {
        if (selectFile((byte) 2, (byte) 2)) {
            final byte[] readAll = readAll();
            if (readAll != null) {
                this.photoEf = readAll;
            }
            final byte[][] array = CertificateUtils.parseTlvRecords(readAll, -1);
            cardPublicData.setElement603(CertificateUtils.parseTlvRecords(array[0], 25091)[0]);
            cardPublicData.setElement604(CertificateUtils.parseTlvRecords(array[0], 25092)[0]);
        }
    }

    /**
     * Unlike the other loads, a failed selection of file (2, 7) throws StatusException with
     * E_NOT_AVAILABLE_IN_V1 instead of returning quietly.
     */
    public void loadCardSecurityEf(CardPublicData cardPublicData) throws StatusException {
        if (selectFile((byte) 2, (byte) 7)) {
            byte[] readAll = readAll();
            if (readAll != null) {
                this.cardSecurityEf = readAll;
            }
            // On a successful selection, tags 26418 and 26419 are copied without empty-result
            // checks, as in loadEfIndex.
            final byte[][] array = CertificateUtils.parseTlvRecords(readAll, -1);
            cardPublicData.setElement632(CertificateUtils.parseTlvRecords(array[0], 26418)[0]);
            cardPublicData.setElement633(CertificateUtils.parseTlvRecords(array[0], 26419)[0]);
        } else {
            throw new StatusException(ExceptionCodes.E_NOT_AVAILABLE_IN_V1);
        }
    }

    /**
     * File (2, 3) is checked for empty results at every step, so a missing tag leaves that
     * CardPublicData element unchanged rather than throwing. Seventeen tags are looked up in a
     * fixed order.
     */
    public void loadNonModifiableEf(CardPublicData cardPublicData) {
        if (selectFile((byte) 2, (byte) 3)) {
            final byte[] readAll = readAll();
            if (readAll != null) {
                this.nonModifiableEf = readAll;
            }
            final byte[][] array = CertificateUtils.parseTlvRecords(readAll, -1);
            // This check guards array[0]; an empty outer result skips every setter and the method
            // returns normally.
            if (array.length != 0) {
                // Each block below takes the first match for one tag and calls its setter only
                // when that tag is present.
                final byte[][] parseTlvRecords2 = CertificateUtils.parseTlvRecords(array[0], 58117);
                if (parseTlvRecords2.length != 0) {
                    final byte[] array2 = parseTlvRecords2[0];
                    cardPublicData.setElementE05(array2);
                }
                final byte[][] parseTlvRecords3 = CertificateUtils.parseTlvRecords(array[0], 17158);
                if (parseTlvRecords3.length != 0) {
                    final byte[] array3 = parseTlvRecords3[0];
                    cardPublicData.setElement406(array3);
                }
                final byte[][] parseTlvRecords4 = CertificateUtils.parseTlvRecords(array[0], 17159);
                if (parseTlvRecords4.length != 0) {
                    final byte[] array4 = parseTlvRecords4[0];
                    cardPublicData.setElement407(array4);
                }
                final byte[][] parseTlvRecords5 = CertificateUtils.parseTlvRecords(array[0], 41736);
                if (parseTlvRecords5.length != 0) {
                    final byte[] array5 = parseTlvRecords5[0];
                    cardPublicData.setElementA08(array5);
                }
                final byte[][] parseTlvRecords6 = CertificateUtils.parseTlvRecords(array[0], 41737);
                if (parseTlvRecords6.length != 0) {
                    final byte[] array6 = parseTlvRecords6[0];
                    cardPublicData.setElementA09(array6);
                }
                final byte[][] parseTlvRecords7 = CertificateUtils.parseTlvRecords(array[0], 58122);
                if (parseTlvRecords7.length != 0) {
                    final byte[] array7 = parseTlvRecords7[0];
                    cardPublicData.setElementE0A(array7);
                }
                final byte[][] parseTlvRecords8 = CertificateUtils.parseTlvRecords(array[0], 58123);
                if (parseTlvRecords8.length != 0) {
                    final byte[] array8 = parseTlvRecords8[0];
                    cardPublicData.setElementE0B(array8);
                }
                final byte[][] parseTlvRecords9 = CertificateUtils.parseTlvRecords(array[0], 58124);
                if (parseTlvRecords9.length != 0) {
                    final byte[] array9 = parseTlvRecords9[0];
                    cardPublicData.setElementE0C(array9);
                }
                final byte[][] parseTlvRecords10 = CertificateUtils.parseTlvRecords(array[0], 41741);
                if (parseTlvRecords10.length != 0) {
                    final byte[] array10 = parseTlvRecords10[0];
                    cardPublicData.setElementA0D(array10);
                }
                final byte[][] parseTlvRecords11 = CertificateUtils.parseTlvRecords(array[0], 58166);
                if (parseTlvRecords11.length != 0) {
                    final byte[] array11 = parseTlvRecords11[0];
                    cardPublicData.setElementE36(array11);
                }
                final byte[][] parseTlvRecords12 = CertificateUtils.parseTlvRecords(array[0], 58126);
                if (parseTlvRecords12.length != 0) {
                    final byte[] array12 = parseTlvRecords12[0];
                    cardPublicData.setElementE0E(array12);
                }
                final byte[][] parseTlvRecords13 = CertificateUtils.parseTlvRecords(array[0], 17167);
                if (parseTlvRecords13.length != 0) {
                    final byte[] array13 = parseTlvRecords13[0];
                    cardPublicData.setElement40F(array13);
                }
                final byte[][] parseTlvRecords14 = CertificateUtils.parseTlvRecords(array[0], 41783);
                if (parseTlvRecords14.length != 0) {
                    final byte[] array14 = parseTlvRecords14[0];
                    cardPublicData.setElementA37(array14);
                }
                final byte[][] parseTlvRecords15 = CertificateUtils.parseTlvRecords(array[0], 58168);
                if (parseTlvRecords15.length != 0) {
                    final byte[] array15 = parseTlvRecords15[0];
                    cardPublicData.setElementE38(array15);
                }
                // Tags 41744 and 58129 fill setElementA10 and setElementE11, which
                // loadModifiableEf also fills from tags 42256 and 58641. Whichever of the two
                // loads runs later decides the stored values.
                final byte[][] parseTlvRecords16 = CertificateUtils.parseTlvRecords(array[0], 41744);
                if (parseTlvRecords16.length != 0) {
                    final byte[] array16 = parseTlvRecords16[0];
                    cardPublicData.setElementA10(array16);
                }
                final byte[][] parseTlvRecords17 = CertificateUtils.parseTlvRecords(array[0], 58129);
                if (parseTlvRecords17.length != 0) {
                    final byte[] array17 = parseTlvRecords17[0];
                    cardPublicData.setElementE11(array17);
                }
                final byte[][] parseTlvRecords18 = CertificateUtils.parseTlvRecords(array[0], 25362);
                if (parseTlvRecords18.length != 0) {
                    final byte[] array18 = parseTlvRecords18[0];
                    cardPublicData.setElement612(array18);
                }
            }
        }
    }

    /**
     * File (2, 5) checks each tag lookup for an empty result but, unlike loadNonModifiableEf, not
     * the outer split. An empty outer result therefore throws ArrayIndexOutOfBoundsException at
     * array[0] before any setter runs.
     */
    public void loadModifiableEf(CardPublicData cardPublicData) {
        if (selectFile((byte) 2, (byte) 5)) {
            final byte[] readAll = readAll();
            if (readAll != null) {
                this.modifiableEf = readAll;
            }
            final byte[][] array = CertificateUtils.parseTlvRecords(readAll, -1);
            // Thirty-nine lookups follow in a fixed order. Each copies the first match for its
            // tag, and an absent tag skips the setter so the earlier value stays.
            final byte[][] parseTlvRecords2 = CertificateUtils.parseTlvRecords(array[0], 9493);
            if (parseTlvRecords2.length != 0) {
                final byte[] array2 = parseTlvRecords2[0];
                cardPublicData.setElement215(array2);
            }
            final byte[][] parseTlvRecords3 = CertificateUtils.parseTlvRecords(array[0], 42297);
            if (parseTlvRecords3.length != 0) {
                final byte[] array3 = parseTlvRecords3[0];
                cardPublicData.setElementA39(array3);
            }
            final byte[][] parseTlvRecords4 = CertificateUtils.parseTlvRecords(array[0], 58682);
            if (parseTlvRecords4.length != 0) {
                final byte[] array4 = parseTlvRecords4[0];
                cardPublicData.setElementE3A(array4);
            }
            final byte[][] parseTlvRecords5 = CertificateUtils.parseTlvRecords(array[0], 58656);
            if (parseTlvRecords5.length != 0) {
                final byte[] array5 = parseTlvRecords5[0];
                cardPublicData.setElementE20(array5);
            }
            final byte[][] parseTlvRecords6 = CertificateUtils.parseTlvRecords(array[0], 42273);
            if (parseTlvRecords6.length != 0) {
                final byte[] array6 = parseTlvRecords6[0];
                cardPublicData.setElementA21(array6);
            }
            final byte[][] parseTlvRecords7 = CertificateUtils.parseTlvRecords(array[0], 58658);
            if (parseTlvRecords7.length != 0) {
                final byte[] array7 = parseTlvRecords7[0];
                cardPublicData.setElementE22(array7);
            }
            final byte[][] parseTlvRecords8 = CertificateUtils.parseTlvRecords(array[0], 9507);
            if (parseTlvRecords8.length != 0) {
                final byte[] array8 = parseTlvRecords8[0];
                cardPublicData.setElement223(array8);
            }
            final byte[][] parseTlvRecords9 = CertificateUtils.parseTlvRecords(array[0], 42276);
            if (parseTlvRecords9.length != 0) {
                final byte[] array9 = parseTlvRecords9[0];
                cardPublicData.setElementA24(array9);
            }
            final byte[][] parseTlvRecords10 = CertificateUtils.parseTlvRecords(array[0], 58661);
            if (parseTlvRecords10.length != 0) {
                final byte[] array10 = parseTlvRecords10[0];
                cardPublicData.setElementE25(array10);
            }
            final byte[][] parseTlvRecords11 = CertificateUtils.parseTlvRecords(array[0], 9494);
            if (parseTlvRecords11.length != 0) {
                final byte[] array11 = parseTlvRecords11[0];
                cardPublicData.setElement216(array11);
            }
            final byte[][] parseTlvRecords12 = CertificateUtils.parseTlvRecords(array[0], 58656);
            if (parseTlvRecords12.length != 0) {
                final byte[] array12 = parseTlvRecords12[0];
                cardPublicData.setElementE20(array12);
            }
            final byte[][] parseTlvRecords13 = CertificateUtils.parseTlvRecords(array[0], 58647);
            if (parseTlvRecords13.length != 0) {
                final byte[] array13 = parseTlvRecords13[0];
                cardPublicData.setElementE17(array13);
            }
            final byte[][] parseTlvRecords14 = CertificateUtils.parseTlvRecords(array[0], 9496);
            if (parseTlvRecords14.length != 0) {
                final byte[] array14 = parseTlvRecords14[0];
                cardPublicData.setElement218(array14);
            }
            final byte[][] parseTlvRecords15 = CertificateUtils.parseTlvRecords(array[0], 9497);
            if (parseTlvRecords15.length != 0) {
                final byte[] array15 = parseTlvRecords15[0];
                cardPublicData.setElement219(array15);
            }
            final byte[][] parseTlvRecords16 = CertificateUtils.parseTlvRecords(array[0], 42266);
            if (parseTlvRecords16.length != 0) {
                final byte[] array16 = parseTlvRecords16[0];
                cardPublicData.setElementA1A(array16);
            }
            final byte[][] parseTlvRecords17 = CertificateUtils.parseTlvRecords(array[0], 9499);
            if (parseTlvRecords17.length != 0) {
                final byte[] array17 = parseTlvRecords17[0];
                cardPublicData.setElement21B(array17);
            }
            final byte[][] parseTlvRecords18 = CertificateUtils.parseTlvRecords(array[0], 58652);
            if (parseTlvRecords18.length != 0) {
                final byte[] array18 = parseTlvRecords18[0];
                cardPublicData.setElementE1C(array18);
            }
            final byte[][] parseTlvRecords19 = CertificateUtils.parseTlvRecords(array[0], 17693);
            if (parseTlvRecords19.length != 0) {
                final byte[] array19 = parseTlvRecords19[0];
                cardPublicData.setElement41D(array19);
            }
            final byte[][] parseTlvRecords20 = CertificateUtils.parseTlvRecords(array[0], 58662);
            if (parseTlvRecords20.length != 0) {
                final byte[] array20 = parseTlvRecords20[0];
                cardPublicData.setElementE26(array20);
            }
            final byte[][] parseTlvRecords21 = CertificateUtils.parseTlvRecords(array[0], 9511);
            if (parseTlvRecords21.length != 0) {
                final byte[] array21 = parseTlvRecords21[0];
                cardPublicData.setElement227(array21);
            }
            final byte[][] parseTlvRecords22 = CertificateUtils.parseTlvRecords(array[0], 58664);
            if (parseTlvRecords22.length != 0) {
                final byte[] array22 = parseTlvRecords22[0];
                cardPublicData.setElementE28(array22);
            }
            final byte[][] parseTlvRecords23 = CertificateUtils.parseTlvRecords(array[0], 42299);
            if (parseTlvRecords23.length != 0) {
                final byte[] array23 = parseTlvRecords23[0];
                cardPublicData.setElementA3B(array23);
            }
            final byte[][] parseTlvRecords24 = CertificateUtils.parseTlvRecords(array[0], 58684);
            if (parseTlvRecords24.length != 0) {
                final byte[] array24 = parseTlvRecords24[0];
                cardPublicData.setElementE3C(array24);
            }
            final byte[][] parseTlvRecords25 = CertificateUtils.parseTlvRecords(array[0], 17705);
            if (parseTlvRecords25.length != 0) {
                final byte[] array25 = parseTlvRecords25[0];
                cardPublicData.setElement429(array25);
            }
            final byte[][] parseTlvRecords26 = CertificateUtils.parseTlvRecords(array[0], 17706);
            if (parseTlvRecords26.length != 0) {
                final byte[] array26 = parseTlvRecords26[0];
                cardPublicData.setElement42A(array26);
            }
            final byte[][] parseTlvRecords27 = CertificateUtils.parseTlvRecords(array[0], 9515);
            if (parseTlvRecords27.length != 0) {
                final byte[] array27 = parseTlvRecords27[0];
                cardPublicData.setElement22B(array27);
            }
            final byte[][] parseTlvRecords28 = CertificateUtils.parseTlvRecords(array[0], 42301);
            if (parseTlvRecords28.length != 0) {
                final byte[] array28 = parseTlvRecords28[0];
                cardPublicData.setElementA3D(array28);
            }
            final byte[][] parseTlvRecords29 = CertificateUtils.parseTlvRecords(array[0], 58686);
            if (parseTlvRecords29.length != 0) {
                final byte[] array29 = parseTlvRecords29[0];
                cardPublicData.setElementE3E(array29);
            }
            final byte[][] parseTlvRecords30 = CertificateUtils.parseTlvRecords(array[0], 42284);
            if (parseTlvRecords30.length != 0) {
                final byte[] array30 = parseTlvRecords30[0];
                cardPublicData.setElementA2C(array30);
            }
            final byte[][] parseTlvRecords31 = CertificateUtils.parseTlvRecords(array[0], 58669);
            if (parseTlvRecords31.length != 0) {
                final byte[] array31 = parseTlvRecords31[0];
                cardPublicData.setElementE2D(array31);
            }
            final byte[][] parseTlvRecords32 = CertificateUtils.parseTlvRecords(array[0], 9516);
            if (parseTlvRecords32.length != 0) {
                final byte[] array32 = parseTlvRecords32[0];
                cardPublicData.setElement22C(array32);
            }
            final byte[][] parseTlvRecords33 = CertificateUtils.parseTlvRecords(array[0], 42303);
            if (parseTlvRecords33.length != 0) {
                final byte[] array33 = parseTlvRecords33[0];
                cardPublicData.setElementA3F(array33);
            }
            final byte[][] parseTlvRecords34 = CertificateUtils.parseTlvRecords(array[0], 58688);
            if (parseTlvRecords34.length != 0) {
                final byte[] array34 = parseTlvRecords34[0];
                cardPublicData.setElementE40(array34);
            }
            final byte[][] parseTlvRecords35 = CertificateUtils.parseTlvRecords(array[0], 42287);
            if (parseTlvRecords35.length != 0) {
                final byte[] array35 = parseTlvRecords35[0];
                cardPublicData.setElementA2F(array35);
            }
            final byte[][] parseTlvRecords36 = CertificateUtils.parseTlvRecords(array[0], 58672);
            if (parseTlvRecords36.length != 0) {
                final byte[] array36 = parseTlvRecords36[0];
                cardPublicData.setElementE30(array36);
            }
            final byte[][] parseTlvRecords37 = CertificateUtils.parseTlvRecords(array[0], 17713);
            if (parseTlvRecords37.length != 0) {
                final byte[] array37 = parseTlvRecords37[0];
                cardPublicData.setElement431(array37);
            }
            // These two tags feed the same setters as tags 41744 and 58129 in loadNonModifiableEf.
            // A value set there is replaced here when these tags are present and kept when they
            // are absent.
            final byte[][] parseTlvRecords38 = CertificateUtils.parseTlvRecords(array[0], 42256);
            if (parseTlvRecords38.length != 0) {
                final byte[] array38 = parseTlvRecords38[0];
                cardPublicData.setElementA10(array38);
            }
            final byte[][] parseTlvRecords39 = CertificateUtils.parseTlvRecords(array[0], 58641);
            if (parseTlvRecords39.length != 0) {
                final byte[] array39 = parseTlvRecords39[0];
                cardPublicData.setElementE11(array39);
            }
            final byte[][] parseTlvRecords40 = CertificateUtils.parseTlvRecords(array[0], 25886);
            if (parseTlvRecords40.length != 0) {
                final byte[] array40 = parseTlvRecords40[0];
                cardPublicData.setElement61E(array40);
            }
        }
    }

    /**
     * concatBytes appends the caller's bytes to a five-byte header whose last byte stays 0x08
     * whatever their length. generateCrycks sends the same header with byte 3 set to 0x02 instead
     * of 0x01.
     */
    public byte[] generateCryptogram(byte[] command) {
        byte[] baseCommand = new byte[] {
            (byte) 0x00, (byte) 0x88, (byte) 0x00, (byte) 0x01, (byte) 0x08
        };
        byte[] finalCommand = CertificateUtils.concatBytes(baseCommand, command);

        // transmitApdu receives header and data as one array; for example, 8 data bytes make a
        // 13-byte command. The response data is returned on 90 00, otherwise null.
        final ResponseAPDU responseAPDU = transmitApdu(finalCommand);
        if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == 0) {
            return this.getResponseData(responseAPDU);
        }
        return null;
    }

    /**
     * cipheredPin needs at least 10 bytes, or building the command throws
     * ArrayIndexOutOfBoundsException; bytes 0 and 1 are never sent.
     */
    public long verifyCipheredPin(byte[] cipheredPin) {

        // Sends bytes 2..9 of the given ciphered PIN and maps the status word to a result code
        final ResponseAPDU responseAPDU = transmitApdu(new byte[]{
                (byte)0x04, (byte) 0x20, (byte) 0, (byte) 0, (byte) 8,
                cipheredPin[2], cipheredPin[3], cipheredPin[4], cipheredPin[5], cipheredPin[6], cipheredPin[7], cipheredPin[8], cipheredPin[9]
        });
        // An SW1 of 0x90 counts as success whatever SW2 is. The status 0x69 0x83 maps to the
        // blocked code, any SW1 of 0x63 maps to the ciphered-PIN code, and every other status,
        // such as 0x6A 0x82, maps to the unknown code.
        if (responseAPDU.getSW1() == 0x90) {
            return 0;
        } else if ((responseAPDU.getSW1() == 0x69) && (responseAPDU.getSW2() == 0x83)) {
            return ExceptionCodes.ID_APPLICATION_BLOCKED_EXCEPTION;
        } else if (responseAPDU.getSW1() == 0x63) {
            return ExceptionCodes.ID_APPLICATION_VERIFY_CIPHERED_PIN_EXCEPTION;
        }
        return ExceptionCodes.ID_APPLICATION_VERIFY_CIPHERED_PIN_UNKNOWN_EXCEPTION;
    }

    /**
     * Unlike the load methods, the bytes of file (2, 4) are returned directly and are neither
     * cached nor parsed. A failed selection gives null.
     */
    public byte[] readFingerprintEf() {
        if (selectFile((byte) 2, (byte) 4)) {
            return readAll();
        }
        return null;
    }

    /**
     * Same as generateCryptogram except that byte 3 of the header is 0x02. The caller's bytes are
     * appended after the header, and the response data is returned on 90 00, otherwise null.
     */
    public byte[] generateCrycks(byte[] command) {
        byte[] baseCommand = new byte[] {
            (byte) 0x00, (byte) 0x88, (byte) 0x00, (byte) 0x02, (byte) 0x08
        };

        byte[] finalCommand = CertificateUtils.concatBytes(baseCommand, command);

        final ResponseAPDU responseAPDU = this.transmitApdu(finalCommand);
        if (responseAPDU.getSW1() == 0x90 && responseAPDU.getSW2() == 0) {
            return this.getResponseData(responseAPDU);
        }
        return null;
    }

    /**
     * Caches file (2, 6) for getRootCertificateEf and returns nothing. A failed selection or a
     * null read leaves the field unchanged, and CardPublicData is never touched.
     */
    public void readRootCertificateEf() {
        if (this.selectFile((byte) 2, (byte) 6)) {
            final byte[] readAll = this.readAll();
            if (readAll != null) {
                this.rootCertificateEf = readAll;
            }
        }
    }

    /**
     * Returns null until loadCardSecurityEf has read file (2, 7).
     */
    public byte[] getCardSecurityEf() {
        return this.cardSecurityEf;
    }
}
