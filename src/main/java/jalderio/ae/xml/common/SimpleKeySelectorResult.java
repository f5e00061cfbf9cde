/*
 * Holds the one Key passed to its constructor and hands it back from getKey, as X509KeySelector's
 * selection result.
 */
package jalderio.ae.xml.common;

import java.security.Key;

import javax.xml.crypto.KeySelectorResult;

public final class SimpleKeySelectorResult implements KeySelectorResult
{
    private Key key;

    SimpleKeySelectorResult(Key key)
    {
        this.key = key;
    }

    @Override
    public final Key getKey()
    {
        return key;
    }
}
