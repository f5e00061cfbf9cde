package jalderio.ae.utils;

import java.security.PrivilegedAction;

import sun.misc.BASE64Encoder;

final class Base64EncodeAction implements PrivilegedAction
{
    private byte[] data = null;

    Base64EncodeAction(byte[] data)
    {
        this.data = data;
    }

    @Override
    public final Object run()
    {
        if (data == null)
        {
            return null;
        }

        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encode(data);
    }
}
