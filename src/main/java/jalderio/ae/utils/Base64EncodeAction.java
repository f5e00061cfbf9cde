/*
 * Privileged action that encodes a byte array with the MIME Base64 encoder, which breaks output
 * into lines of at most 76 characters; null input returns null.
 */
package jalderio.ae.utils;

import java.security.PrivilegedAction;

import java.util.Base64;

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

        Base64.Encoder encoder = Base64.getMimeEncoder();
        return encoder.encodeToString(data);
    }
}
