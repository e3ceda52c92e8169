package com.pelvador.json.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * Static helpers only.
 */
public class CommonUtils {


    /**
     * 读取文件的md5
     */
    public static String getMd5ByFile(File file) {
        // Stays null if opening, mapping or hashing fails, so callers must handle a null result.
        String value = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Maps the whole file read-only, so its size is bounded by what a single mapping can
            // hold; an empty file maps zero bytes and yields the digest of empty input.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 keeps the 16 digest bytes positive, but toString(16) drops leading zeros,
            // so the result can be shorter than 32 hex characters. A digest starting with byte
            // 0x0a gives "a..." rather than "0a...".
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            // Any failure is only printed and not thrown, so a missing file and an unreadable file
            // look the same to the caller.
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
