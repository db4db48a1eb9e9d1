/*
 * Answers HTTP, and HTTPS when a keystore is set, on the loopback address with in-memory data, and
 * starts the chat socket server over the same Store. start() keeps one server per JVM in the
 * static running field and records its address in the backend.running system property, which
 * stop() clears again. Each request is read into a Request holding its query, form, JSON or
 * multipart fields. It is offered to AccApi, then to ServiceApi, and a null from both gives a 404
 * reply, while any exception gives a 500 reply.
 */
package com.torvilor.weimai.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the mall API servers the app calls (api.shop.example, core.mall-api.example, core.shopapp.example,
 * core.shop.example, n.shop.example, stats.shop.example, stats.example; static.shop.example's images: the seed
 * catalogue's as plain colours, static/ beside this class). Those servers can't be had, so this one
 * does their work on 127.0.0.1:80 (http) and :443 (https): it keeps what the app sends in memory ({@link Store}),
 * starting from the seed catalogue seed.json, and answers in the JSON the app's result and DTO classes read.
 * The host names point here through -Djdk.net.hosts.file=stubs/backend/hosts; the https key comes from
 * -Dbackend.keystore (target/tls/server.p12, made by the pom's tls-certs step).
 * Ports: -Dbackend.httpPort / -Dbackend.httpsPort (default 80 / 443); -Dbackend.quiet=true drops the request log.
 * It also starts the IM server stand-in ({@link ImServer}, ws on -Dbackend.imPort, default 8800) over the same users.
 */
public final class BackendServer {

    private static BackendServer running;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;
    final Store store;
    private final AccApi accApi;
    private final ServiceApi serviceApi;
    private ImServer im;

    private BackendServer(HttpServer http, HttpsServer https, ExecutorService executor, Store store) {
        this.http = http;
        this.https = https;
        this.executor = executor;
        this.store = store;
        this.accApi = new AccApi(store);
        this.serviceApi = new ServiceApi(store);
    }

    /** Starts the server, or hands back the one already running in this JVM. */
    public static synchronized BackendServer start() {
        if (running != null) {
            return running;
        }
        int httpPort = Integer.getInteger("backend.httpPort", 80);
        int httpsPort = Integer.getInteger("backend.httpsPort", 443);
        Store store = new Store();
        HttpServer http = null;
        HttpsServer https = null;
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
            SSLContext tls = serverContext();
            if (tls != null) {
                https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
            }
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
            if (System.getProperty("backend.running") != null) {
                // started by a copy of this class in another class loader (e.g. the launcher outside the sandbox)
                System.out.println("[backend] already serving on " + System.getProperty("backend.running"));
                running = new BackendServer(null, null, null, store);
                return running;
            }
            throw new IllegalStateException("backend: port " + httpPort + "/" + httpsPort + " in use", e);
        } catch (Exception e) {
            if (http != null) {
                http.stop(0);
            }
            throw new IllegalStateException("backend: cannot start", e);
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        final BackendServer server = new BackendServer(http, https, executor, store);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        };
        http.createContext("/", handler);
        http.setExecutor(executor);
        http.start();
        if (https != null) {
            https.createContext("/", handler);
            https.setExecutor(executor);
            https.start();
        }
        server.im = new ImServer(new InetSocketAddress(http.getAddress().getAddress(),
                Integer.getInteger("backend.imPort", 8800)), store);
        server.im.start();
        String where = "127.0.0.1:" + httpPort + (https != null ? " and https 127.0.0.1:" + httpsPort : " (no https)");
        System.setProperty("backend.running", where);
        System.out.println("[backend] serving http " + where);
        running = server;
        return server;
    }

    public synchronized void stop() {
        synchronized (BackendServer.class) {
            if (running == this) {
                running = null;
            }
        }
        if (http == null) {
            return;
        }
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
        try {
            im.stop();
        } catch (Exception e) {
            System.out.println("[backend] im: " + e);
        }
        System.clearProperty("backend.running");
        System.out.println("[backend] stopped");
    }

    /** The last SMS code made for this phone (also printed on stdout), for tests that type it in; null if none. */
    public String smsCode(String phone) {
        synchronized (store) {
            Object[] sent = store.smsCodes.get(phone);
            return sent == null ? null : (String) sent[0];
        }
    }

    /** Tests only: time passes, the stand-in's clock runs this many days ahead (0: the machine's time again). */
    public void setDaysAheadForTests(int days) {
        Store.daysAhead = days;
    }

    public static void main(String[] args) throws Exception {
        start();
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }

    /** https key pair from -Dbackend.keystore; null (http only) when it is not set. */
    private static SSLContext serverContext() throws Exception {
        String file = System.getProperty("backend.keystore");
        if (file == null) {
            System.out.println("[backend] -Dbackend.keystore not set: https is off");
            return null;
        }
        char[] pass = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        Provider provider = tlsProvider();
        SSLContext ctx = provider != null ? SSLContext.getInstance("TLS", provider) : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Not SunJSSE when Robolectric's Conscrypt is (or will be) installed: SunJSSE then breaks for the whole JVM.
     * Conscrypt is found by name, or made through reflection when it is on the
     * class path but not installed yet (launcher main()); a plain JVM without it uses the default provider.
     */
    private static Provider tlsProvider() {
        Provider p = Security.getProvider("Conscrypt");
        if (p != null) {
            return p;
        }
        try {
            Class<?> conscrypt = Class.forName("org.conscrypt.Conscrypt");
            return (Provider) conscrypt.getMethod("newProvider").invoke(null);
        } catch (Throwable notThere) {
            return null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = read(exchange);
            reply = accApi.handle(req);
            if (reply == null) {
                reply = serviceApi.handle(req);
            }
            if (reply == null) {
                reply = Reply.status(404, Store.map("errorCode", 404, "message", "no such path: " + req.path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, Store.map("errorCode", 100001, "message", String.valueOf(e)));
        }
        if (req != null && !Boolean.getBoolean("backend.quiet")) {
            System.out.println("[backend] " + req.method + " " + req.scheme + "://" + req.host + exchange.getRequestURI().getPath()
                    + " " + req.params.keySet() + " -> " + reply.status);
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = exchange.getResponseBody();
        try {
            os.write(reply.body);
        } finally {
            os.close();
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        try {
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
        } finally {
            in.close();
        }
        Request req = new Request();
        req.scheme = exchange instanceof HttpsExchange ? "https" : "http";
        req.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/weimai/")) {
            path = path.substring("/weimai".length());
        }
        req.path = path;
        req.headers = exchange.getRequestHeaders();
        parseForm(exchange.getRequestURI().getRawQuery(), req.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(buf.toByteArray(), type, req);
        } else if (type != null && type.contains("json") && buf.size() > 0) {
            Map<String, Object> json = Store.parseMap(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            if (json != null) {
                for (Map.Entry<String, Object> e : json.entrySet()) {
                    Object v = e.getValue();
                    req.params.put(e.getKey(), v instanceof String || v == null ? Store.str(v) : Store.toJson(v));
                }
            }
        } else if (buf.size() > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    /** Form fields go to params, file parts to files (by field name). */
    private static void parseMultipart(byte[] body, String type, Request req) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int pos = all.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf(boundary, start);
            if (next < 0) {
                break;
            }
            String part = all.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd > 0) {
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                String name = attr(head, "name");
                if (name != null) {
                    byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                    if (attr(head, "filename") != null) {
                        req.files.put(name, bytes);
                    } else {
                        req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    /** One request: where it went and its form fields. */
    static final class Request {
        String scheme;
        String method;
        String host;
        String path;
        com.sun.net.httpserver.Headers headers;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int getInt(String key, int dflt) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (Exception e) {
                return dflt;
            }
        }
    }

    /** One reply: status, type and bytes. */
    static final class Reply {
        int status;
        String contentType;
        byte[] body;

        static Reply json(int status, Object value) {
            Reply r = new Reply();
            r.status = status;
            r.contentType = "application/json; charset=utf-8";
            r.body = Store.toJson(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply ok(Object value) {
            return json(200, value);
        }

        static Reply status(int status, Object value) {
            return json(status, value);
        }

        static Reply bytes(String contentType, byte[] body) {
            Reply r = new Reply();
            r.status = 200;
            r.contentType = contentType;
            r.body = body;
            return r;
        }
    }
}
