package jalderio.ae.utils;

import com.sun.org.apache.xerces.internal.impl.dv.util.HexBin;

import java.io.File;
import java.io.FileInputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

public final class ByteUtils
{

    private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Convert the byte array to a hex string.
     *
     * @param data The bytes to convert, separated by a space.
     * @return hex string
     */
    public static String toHexString(byte[] data)
    {
        return toHexString(data, " ");
    }

    public static String decodeUtf8(byte[] src)
    {
        try
        {
            String str = new String(src, "UTF-8");
            return str;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String formatDate(byte[] date)
    {
        if (date == null || date.length != 4)
        {
            return "";
        }

        return ByteUtils.byteToHex(date[3]) + "/" + ByteUtils.byteToHex(date[2]) + "/"
                + ByteUtils.byteToHex(date[0]) + ByteUtils.byteToHex(date[1]);
    }

    private static String byteToHex(byte b)
    {
        String r = "";
        r += HEX_DIGITS[(b >> 4) & 0xF];
        r += HEX_DIGITS[b & 0xF];
        return r;
    }

    /**
     * Convert to BASE64 decoded data and return a byte array.
     *
     * @param data The encoded BASE64 string.
     * @return A byte array containing the decoded data bytes.
     */
    public static byte[] decodeBase64(String data)
    {
        PrivilegedAction action = new Base64DecodeAction(data);

        // Decode base64 string via AccessController.doPrivileged() call
        return (byte[]) AccessController.doPrivileged(action);
    }

    /**
     * Convert bytes to a base64 encoded string.
     *
     * @param data The bytes to convert into a base64 encoded string.
     * @return Base64 encoded String
     */
    public static String encodeBase64(byte[] data)
    {
        PrivilegedAction action = new Base64EncodeAction(data);
        return (String) AccessController.doPrivileged(action);
    }

    /**
     * Convert hex string to byte array.
     *
     * @param data The hex string, spaces are ignored.
     * @return The decoded bytes, or null if data is null.
     */
    public static byte[] hexToBytes(String data)
    {
        if (data == null)
        {
            return null;
        }

        data = data.replaceAll(" ", "");
        return HexBin.decode(data);
    }

    /**
     * Concatenates two byte array into one.
     *
     * @param src1 The first array; if null, src2 is returned.
     * @param src2 The second array; if null, src1 is returned.
     * @return dest The newly concatenated byte array.
     */
    public static byte[] concat(byte[] src1, byte[] src2)
    {
        if (src1 == null)
        {
            return src2;
        }

        if (src2 == null)
        {
            return src1;
        }

        byte[] dest = new byte[src1.length + src2.length];

        int offset = 0;
        for (int i = 0; i < src1.length; i++)
        {
            dest[offset++] = src1[i];
        }

        for (int i = 0; i < src2.length; i++)
        {
            dest[offset++] = src2[i];
        }

        return dest;
    }

    /**
     * Converts bytes to a hex-string.
     *
     * @param data      The bytes to be converted into a string.
     * @param separator The separator to use between each set of bytes.
     * @return Hex string.
     */
    public static String toHexString(byte[] data, String separator)
    {
        if (data == null)
        {
            return null;
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < data.length; i++)
        {
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0xF]); // left
            sb.append(HEX_DIGITS[(data[i]) & 0xF]);      // right

            if (i < data.length - 1)
            {
                sb.append(separator);
            }
        }

        return sb.toString();
    }

    /**
     * Read the passed in filename and return a byte array containing the data read.
     *
     * @param file Path to the file to read.
     * @return the byte array representing the contents of the requested file.
     */
    public static byte[] readFile(String file)
    {
        File f = new File(file);
        byte[] buf = new byte[(int) f.length()];

        try (FileInputStream fs = new FileInputStream(f))
        {
            fs.read(buf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        return buf;
    }

}
