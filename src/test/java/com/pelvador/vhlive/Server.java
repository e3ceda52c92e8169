package com.pelvador.vhlive;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;

/**
 * The server replacement that Maven runs beside the tests, and waiting for its answers.
 */
public class Server {
    private static final long TIMEOUT_MS = 15000;

    /**
     * Runs the main looper until the condition holds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The last SMS code the server wrote to its log for the phone.
     */
    public static String smsCode(String phone) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("target", "server.log"), StandardCharsets.UTF_8);
        Pattern pattern = Pattern.compile("SMS code for " + phone + ": (\\d{6})");
        String code = null;
        for (String line : lines) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        return code;
    }
}
