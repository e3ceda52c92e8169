/*
 * Replacement for the product's servers (they can't be had): one small program that serves, on
 * loopback and over HTTPS, the APIs the app calls, from what it keeps in memory (Store), seeded
 * from data.json beside it. Every answer is computed from the request and what is stored. An SMS
 * code that it "sends" is written to its log.
 *
 * Run: java stubserver.ApiServer <strings.xml> <keystore.jks> <data.json> <log file>; it listens at
 * the app's setting server_host in strings.xml.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    /**
     * A refusal: the reply carries this code and message instead of 200.
     */
    static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * A form post: its fields, and the address the client reached the server at.
     */
    static class Request {
        final Map<String, String> form;
        final String origin;

        Request(Map<String, String> form, String origin) {
            this.form = form;
            this.origin = origin;
        }

        String get(String key) {
            String value = form.get(key);
            return value == null ? "" : value;
        }

        String require(String key, String msg) throws Refused {
            String value = get(key).trim();
            if (value.isEmpty()) {
                throw new Refused(400, msg);
            }
            return value;
        }
    }

    interface Api {
        Object handle(Request request) throws Refused;
    }

    static PrintStream log = System.out;
    final Map<String, Api> routes = new HashMap<>();
    final Path dir;
    final Store store;

    ApiServer(Store store, Path dir, ImServer im) {
        this.dir = dir;
        this.store = store;
        new UserApi(store).register(routes);
        new WebinarApi(store, im).register(routes);
        im.register(routes);
        new InteractApi(store, im).register(routes);
        new VssApi(store, im).register(routes);
    }

    static void log(String line) {
        log.println(line);
        log.flush();
    }

    static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String origin = "https://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            Api api = routes.get(path);
            byte[] upload;
            synchronized (store) {
                upload = store.uploads.get(path.replaceFirst("^/upload/", ""));
            }
            if (api == null && path.startsWith("/upload/") && upload != null) {
                send(exchange, 200, "image/png", upload);
                return;
            }
            if (api == null) {
                Path file = dir.resolve("files").resolve(path.replaceFirst("^/files/", "")).normalize();
                if (path.startsWith("/files/") && file.startsWith(dir.resolve("files")) && Files.isRegularFile(file)) {
                    send(exchange, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Request request = new Request(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)), origin);
            JSONObject reply = new JSONObject(true);
            try {
                Object data = api.handle(request);
                reply.put("code", 200);
                reply.put("msg", "success");
                reply.put("data", data == null ? "" : data);
            } catch (Refused refused) {
                reply.put("code", refused.code);
                reply.put("msg", refused.getMessage());
            }
            log(path + " " + request.form + " -> " + reply.getIntValue("code"));
            send(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log(path + " failed: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        Matcher setting = Pattern.compile("name=\"server_host\"[^>]*>([^<:]+):(\\d+)<")
                .matcher(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        if (!setting.find()) {
            throw new IllegalArgumentException("no server_host in " + args[0]);
        }
        int port = Integer.parseInt(setting.group(2));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Path data = Paths.get(args[2]);
        log = new PrintStream(Files.newOutputStream(Paths.get(args[3])), true, "UTF-8");
        Store store = Store.load(data);
        ImServer im = new ImServer(setting.group(1), port + 1, ssl, store);
        im.start();
        final ApiServer server = new ApiServer(store, data.toAbsolutePath().getParent(), im);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(setting.group(1), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(4));
        https.start();
        log("listening on " + setting.group(1) + ":" + port);
    }
}
