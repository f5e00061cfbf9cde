/*
 * Integer card type codes written by CardReader.readAtrAndType; matchesType tells whether a code
 * is the UAE card type.
 */
package jalderio.ae.readersmgt;

public final class CardType {

    public static int cardTypeUae = 1;
    public static int cardTypeTest = 2;
    public static int cardTypeNone = 0;
    public static int cardTypeUnknown = -1;

    /**
     * Worked through with the default values: type is 0, matchesType(0) is false because
     * cardTypeUae is 1, and 0 differs from cardTypeTest (2), so the cardTypeNone branch supplies
     * the label.
     */
    @Override
    public final String toString() {
        // No instance state: the checks always run against type 0
        int type = cardTypeNone;
        if (matchesType(type)) {
            return "UAE_ID_CARD";
        } else if (type == cardTypeTest) {
            return "UAE_ID_TEST_CARD";
        } else if (type == cardTypeNone) {
            return "SAGEM_SAM_CARD";
        } else if (matchesType(type)) {
            return "UAE_ID_Card";
        } else {
            return "UNKNOWN_CARD";
        }
    }

    public static boolean matchesType(int type) {
        if (type == cardTypeUae) {
            return true;
        }
        return false;
    }
}
