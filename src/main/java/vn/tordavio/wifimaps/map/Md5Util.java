/*
 * Turns a byte array into its MD5 digest as lowercase hex: 32 characters for the 16-byte digest.
 * Any exception is logged and yields null.
 */
package vn.tordavio.wifimaps.map;

import java.security.MessageDigest;

public class Md5Util
{
    public static String md5Hex(byte[] data)
    {
        String result = null;
        try
        {
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            byte[] array = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i)
            {
                // Masking with 0xFF stops negative bytes from sign-extending. A one-digit result
                // such as "a" for 0x0a is padded to "0a".
                String h = Integer.toHexString(0xFF & array[i]);
                if (h.length() == 1)
                {
                    sb.append('0');
                }
                sb.append(h);
            }
            result = sb.toString();
        }
        catch (Exception e)
        {
            Logger.logError("Exception: " + e.getMessage());
        }
        return result;
    }
}
