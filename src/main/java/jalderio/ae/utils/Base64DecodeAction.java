/*
 * Privileged action that decodes a Base64 string with the MIME decoder and returns the bytes as an
 * Object, or null when the input is null or not valid Base64.
 */
package jalderio.ae.utils;

import java.security.PrivilegedAction;

import java.util.Base64;

final class Base64DecodeAction implements PrivilegedAction
{
    private String encoded = null;

    Base64DecodeAction(String encoded)
    {
        this.encoded = encoded;
    }

    @Override
    public final Object run()
    {
        return decodeBase64();
    }

    private byte[] decodeBase64()
    {
        if (encoded == null)
        {
            return null;
        }

        // treat spaces as '+' characters
        String data = encoded.replace(" ", "+");

        // The MIME decoder skips line breaks and any other characters outside the Base64 alphabet
        // instead of rejecting them.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        try
        {
            byte[] b = decoder.decode(data);
            return b;
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
