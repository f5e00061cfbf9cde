package jalderio.ae.utils;

import java.io.IOException;
import java.security.PrivilegedAction;

import sun.misc.BASE64Decoder;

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

        BASE64Decoder decoder = new BASE64Decoder();
        try
        {
            byte[] b = decoder.decodeBuffer(data);
            return b;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
