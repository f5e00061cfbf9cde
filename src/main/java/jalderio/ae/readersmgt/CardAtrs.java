/*
 * Classifies a card's answer-to-reset bytes. It turns them into one hex string with
 * ByteUtils.toHexString and an empty separator, then compares that string, ignoring case, against
 * fixed strings. Each public check owns one group of strings and returns true on the first equal
 * one. CardReader.readAtrAndType calls the checks in UAE, test, other order, so a string present
 * in two groups is decided by the earlier check.
 */
package jalderio.ae.readersmgt;

import jalderio.ae.utils.ByteUtils;

public final class CardAtrs {

    /**
     * Reference values are kept as hex text, so a match needs the whole rendered ATR to equal one
     * of them; a matching prefix alone is not enough.
     */
    private static String atrUaeCard1 = "3B6A00008065A20130013D72D641";
    private static String atrUaeCard2 = "3B6A00008065A20131013D72D641";
    private static String atrSamCard1 = "3B7A9500008065A20130013D72D641";
    private static String atrSamCard2 = "3B7A9500008065A20131013D72D641";
    private static String atrTestCard1 = "3B6A00008065A20130013D72D641";
    private static String atrTestCard2 = "3B6A00008065A20131013D72D641";
    private static String atrSamCard3 = "3B7A9500008065A20130013D72D641";
    private static String atrSamCard4 = "3B7A9500008065A20131013D72D641";
    private static String atrOther1 = "3B7F110000804100574A2D49444D3634837F9000";
    private static String atrOther2 = "3BFF9500FF400A8031E873F62113674A474860314200";

    // Test ATRs
    public static boolean matchesTestAtr(byte[] cardATR) {
        // Null counts as no match and never reaches the hex conversion.
        if (cardATR == null) {
            return false;
        }

        // Test UAE Card
        if (atrTestCard1
                .equalsIgnoreCase(ByteUtils.toHexString(cardATR, ""))) {
            return true;
        }

        // Test UAE Card
        if (atrSamCard3.equalsIgnoreCase(ByteUtils.toHexString(cardATR,
                ""))) {
            // This check also reads two of the strings named for SAM cards, not only the test
            // strings.
            return true;
        }

        // Test UAE Card
        if (atrSamCard4.equalsIgnoreCase(ByteUtils.toHexString(cardATR,
                ""))) {
            return true;
        }

        // Test UAE Card
        if (atrTestCard2.equalsIgnoreCase(ByteUtils.toHexString(cardATR,
                ""))) {
            return true;
        }
        return false;
    }

    // UAE ID card ATR check
    public static boolean matchesUaeCardAtr(byte[] cardATR) {
        if (cardATR == null) {
            return false;
        }

        // The hex rendering is recomputed for each comparison; the candidates are the two UAE
        // strings and the first two SAM strings.
        if (atrUaeCard1
                .equalsIgnoreCase(ByteUtils.toHexString(cardATR, ""))) {
            return true;
        }

        if (atrSamCard1.equalsIgnoreCase(ByteUtils.toHexString(cardATR, ""))) {
            return true;
        }

        if (atrSamCard2.equalsIgnoreCase(ByteUtils.toHexString(cardATR, ""))) {
            return true;
        }

        if (atrUaeCard2.equalsIgnoreCase(ByteUtils.toHexString(cardATR, ""))) {
            return true;
        }


        return false;
    }

    // Other ATR check
    public static boolean matchesOtherAtr(byte[] cardATR) {
        // Null again means no match; a true result here leads CardReader to store cardTypeNone (0)
        // rather than cardTypeUnknown.
        if (cardATR == null) {
            return false;
        }

        if (atrOther1.equalsIgnoreCase(ByteUtils.toHexString(cardATR, ""))) {
            return true;
        }

        if (atrOther2.equalsIgnoreCase(ByteUtils.toHexString(cardATR, ""))) {
            return true;
        }

        return false;
    }
}
