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
            // Signum 1 keeps the 16 digest bytes positive; the format pads the leading zeros that
            // toString(16) would drop, so the result is always 32 hex characters.
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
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
