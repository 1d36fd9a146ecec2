/*
 * Computes a file's MD5 digest by reading it in 1 KB chunks, and formats the 16 digest bytes as 32
 * lowercase hex characters.
 */
package com.Solrivo.photoeditor.designs.lite.free1;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Checksum {

    public static byte[] createChecksum(String filename) throws Exception {
        InputStream fis = new FileInputStream(filename);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        do {
            numRead = fis.read(buffer);
            // A read of zero bytes adds nothing to the digest; only -1 ends the loop.
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);

        fis.close();
        return complete.digest();
    }

    public static String getMD5Checksum(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";

        for (int i = 0; i < b.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
            // byte is zero-padded: 0x0a gives 266, then "10a", then "0a"; byte -1 gives 511, then
            // "1ff", then "ff".
            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }
}
