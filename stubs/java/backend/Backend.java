/*
 * Stand-in for the backend servers that the app and its SDKs call: the salon API, the shop, the referral
 * and specials services, the image hosts and the payment gateway. One small server on com.sun.net.httpserver
 * that listens on 127.0.0.1 (port 80 for http:// URLs, 443 with TLS for https:// ones; stubs/hosts points the
 * hosts here) and answers each call by host and path. The routes live in the classes beside this one, which
 * keep what the app posts and start from the seed data in stubs/seed.json.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A single call to start loads the seed and has each route class register its handlers before it
 * binds HTTP and HTTPS servers; a later call returns at once, and servers left by an earlier start
 * are first stopped through a system property. serve turns each exchange into a Call, with params
 * from the query and from a urlencoded or multipart body, records it for calls and last, and
 * replies from the route that find picks: an exact host and path, tried with and without a
 * trailing slash and then under the "*" host, else the longest matching "*" prefix. A route that
 * throws gives a 500, and an empty body is sent with length -1.
 */
public class Backend {
    public static final ObjectMapper JSON = new ObjectMapper();
    private static final String SERVERS = "backend.servers";

    public static class Call {
        public String host, method, path, contentType;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body;

        public String param(String name) {
            return params.get(name);
        }
    }

    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=UTF-8";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public static Reply json(Object value) {
            Reply r = new Reply();
            try {
                r.body = value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(value);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            return r;
        }

        public static Reply text(String contentType, String text) {
            return bytes(contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] data) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = data;
            return r;
        }

        public static Reply status(int status, String text) {
            Reply r = text("text/plain", text);
            r.status = status;
            return r;
        }
    }

    public interface Route {
        Reply handle(Call call) throws Exception;
    }

    private static final Map<String, Route> routes = new HashMap<>();
    private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private static ObjectNode seed;

    public static void route(String host, String path, Route route) {
        routes.put(host + path, route);
    }

    public static synchronized void start() throws Exception {
        if (seed != null) return;
        seed = (ObjectNode) JSON.readTree(new File("stubs/seed.json"));
        Gateway.register();
        ShopRoutes.register();
        SalonRoutes.register();
        LibRoutes.register();
        ReferRoutes.register();
        HomeRoutes.register();
        AccountRoutes.register();
        BookingRoutes.register();

        Object[] old = (Object[]) System.getProperties().get(SERVERS);
        if (old != null) for (Object s : old) ((HttpServer) s).stop(0);
        String address = address();
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Backend::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.getProperties().put(SERVERS, new Object[]{http, https});
    }

    public static ObjectNode seed() {
        return seed;
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static Call last(String path) {
        List<Call> all = calls();
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i).path.equals(path)) return all.get(i);
        return null;
    }

    private static String address() throws Exception {
        for (String line : java.nio.file.Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).toPath())) {
            String[] words = line.trim().split("\\s+");
            if (!line.trim().startsWith("#") && words.length > 1) return words[0];
        }
        return "127.0.0.1";
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) {
        Reply reply;
        try {
            Call call = read(ex);
            calls.add(call);
            Route route = find(call.host, call.path);
            reply = route == null ? Reply.status(404, "no route for " + call.host + call.path) : route.handle(call);
        } catch (Throwable e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet())
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static Route find(String host, String path) {
        String trimmed = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        for (String h : new String[]{host, "*"}) {
            Route r = routes.get(h + path);
            if (r == null) r = routes.get(h + trimmed);
            if (r == null) r = routes.get(h + trimmed + "/");
            if (r != null) return r;
        }
        Route best = null;
        int len = -1;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String key = e.getKey();
            if (!key.endsWith("*")) continue;
            String prefix = key.substring(0, key.length() - 1);
            if ((prefix.startsWith(host + "/") && (host + path).startsWith(prefix)
                    || prefix.startsWith("*/") && ("*" + path).startsWith(prefix)) && prefix.length() > len) {
                best = e.getValue();
                len = prefix.length();
            }
        }
        return best;
    }

    private static Call read(HttpExchange ex) throws Exception {
        Call call = new Call();
        String host = ex.getRequestHeaders().getFirst("Host");
        call.host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
        call.method = ex.getRequestMethod();
        call.path = ex.getRequestURI().getRawPath();
        call.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        parseForm(ex.getRequestURI().getRawQuery(), "UTF-8", call.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        call.body = buf.toByteArray();
        String type = call.contentType == null ? "" : call.contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(call, call.contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (type.startsWith("application/x-www-form-urlencoded") || type.isEmpty()) {
            String charset = type.matches(".*charset=.*") ? call.contentType.replaceFirst("(?i).*charset=\"?([^\";]+)\"?.*", "$1").trim() : "UTF-8";
            parseForm(new String(call.body, charset), charset, call.params);
        }
        return call;
    }

    private static void parseForm(String form, String charset, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }

    private static void parseMultipart(Call call, String boundary) {
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = head.replaceFirst("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.toLowerCase().contains("filename=")) call.files.put(name, bytes);
            else call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    public static String text(JsonNode node, String field, String fallback) {
        JsonNode v = node == null ? null : node.get(field);
        return v == null || v.isNull() ? fallback : v.asText();
    }
}
