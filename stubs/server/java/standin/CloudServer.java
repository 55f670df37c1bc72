// Stand-in for the app's cloud API: the HTTPS server that hands each request to the parts in PARTS.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer {
    public static final int PORT = 1443;
    static final Api[] PARTS = {new CoreApi(), new IrApi(), new SpeakerApi()};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    private static HttpsServer server;

    private CloudServer() {
    }

    /** Binds port 1443 on all local addresses, once per JVM. */
    public static synchronized void start() {
        if (server != null) return;
        String store = System.getProperty("standin.keystore");
        if (store == null) throw new IllegalStateException("system property standin.keystore (a PKCS12 key store) is not set");
        char[] pass = System.getProperty("standin.pass", "standin").toCharArray();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(store))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", CloudServer::serve);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
            log("listening on port " + PORT + ", data " + dataDir());
        } catch (java.net.BindException e) {
            throw new IllegalStateException("port " + PORT + " is taken: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    /** Every part back to the seed state. */
    public static synchronized void reset() {
        for (Api part : PARTS) part.reset();
        log("reset");
    }

    /** The lines logged so far. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    static void log(String line) {
        LOG.add(line);
        System.out.println("[standin] " + line);
    }

    static String dataDir() {
        return System.getProperty("standin.data", "stubs/server/data");
    }

    /** The first part's answer for the path, or null. Parts use it to read each other's state. */
    static Object ask(String path, Map<String, String> query, String token) throws Exception {
        for (Api part : PARTS) {
            Object reply = part.handle(path, query, token);
            if (reply != null) return reply;
        }
        return null;
    }

    private static void serve(HttpExchange ex) {
        String path = "?";
        try {
            // getRequestURI() reads "//server/X" as authority "server" + path "/X", so the raw text is split here.
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            path = decode(q < 0 ? raw : raw.substring(0, q));
            while (path.startsWith("/")) path = path.substring(1);
            Map<String, String> query = parseQuery(q < 0 ? "" : raw.substring(q + 1));
            String token = ex.getRequestHeaders().getFirst("token");
            Object reply;
            int status = 200;
            try {
                reply = ask(path, query, token == null ? "" : token);
                if (reply == null) {
                    status = 404;
                    reply = fail("unknown path: " + path);
                }
            } catch (Exception e) {
                status = 500;
                reply = fail("server error: " + e);
                e.printStackTrace();
            }
            byte[] body;
            String type;
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
                log(ex.getRequestMethod() + " " + path + " -> " + status + " (" + body.length + " bytes)");
            } else {
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
                Object stat = reply instanceof Map ? ((Map<?, ?>) reply).get("stat") : null;
                log(ex.getRequestMethod() + " " + path + " -> " + (status == 200 ? "" : status + " ") + "stat " + stat);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            log("failed to answer " + path + ": " + e);
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("stat", "04");
        reply.put("stateMessage", message);
        return reply;
    }

    /** Splits a raw query; a key seen twice keeps its first value. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!query.containsKey(key)) query.put(key, value);
        }
        return query;
    }

    /** Percent-decodes as UTF-8. '+' stays '+': the app's clients write a space as %20. */
    static String decode(String s) {
        boolean latin = true;
        for (int i = 0; i < s.length() && latin; i++) latin = s.charAt(i) < 256;
        // Raw non-ASCII bytes arrive as ISO-8859-1 characters.
        byte[] in = s.getBytes(latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }
}
