/*
 * Stand-in for the servers this app talks to and that can't be had here: the app's own backend and the
 * e-sign gateway with its object store. One HTTP server on 127.0.0.1; the app's code keeps its host names
 * and reaches it through the JVM's http.proxyHost/http.proxyPort, so it answers by path alone.
 * State lives in memory, seeded from stubs/server/seed.json; what a request changes, later requests see.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StandInServer {

    /** One request as the routes see it: form fields (url-encoded, query or multipart) and the raw body. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public byte[] body;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();

        public String param(String name) {
            return params.get(name);
        }
    }

    /** What a route answers. */
    public static class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(JSONObject json) {
            return new Response(200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A part of the stand-in that answers some paths; null means "not mine". */
    public interface Routes {
        Response answer(Request request) throws Exception;
    }

    private final HttpServer server;
    private final List<Routes> routes = new CopyOnWriteArrayList<>();
    /** Every request seen, oldest first: tests read what the app sent. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public final JSONObject seed;

    public StandInServer(int port, File seedFile) throws IOException {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad seed file " + seedFile, e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a stand-in with every part and the default seed file, on the given port (0: any free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port, new File("stubs/server/seed.json"));
        s.add(new EsignGateway(s.seed.optJSONObject("esign")));
        AppBackend app = new AppBackend(s.seed.optJSONObject("app"));
        OrderBackend orders = new OrderBackend(app);
        s.add(app);
        s.add(new HomeBackend(app));
        s.add(new CatalogBackend(app));
        s.add(new CartBackend(app, orders));
        s.add(orders);
        s.add(new OrderActionsBackend(app, orders));
        s.add(new PromotionBackend(app, orders));
        s.add(new AccountBackend(app));
        s.add(new MessageBackend(app));
        s.server.start();
        return s;
    }

    public void add(Routes part) {
        routes.add(part);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's plain-http traffic at the stand-in. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Request r = read(ex);
            requests.add(r);
            Response answer = null;
            for (Routes part : routes) {
                answer = part.answer(r);
                if (answer != null) {
                    break;
                }
            }
            if (answer == null) {
                answer = new Response(404, "text/plain", ("no stand-in for " + r.path).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().add("Content-Type", answer.type);
            ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer.body);
            }
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(msg);
            }
        } finally {
            ex.close();
        }
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        // through a proxy the request line holds the whole URL; otherwise the Host header names the host
        r.host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost() : ex.getRequestHeaders().getFirst("Host");
        r.path = ex.getRequestURI().getRawPath();
        for (String h : ex.getRequestHeaders().keySet()) {
            r.headers.put(h.toLowerCase(), ex.getRequestHeaders().getFirst(h));
        }
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            r.body = buf.toByteArray();
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        }
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Text parts go to params, parts with a file name to files (and their name to params). */
    private static void parseMultipart(Request r, String boundary) {
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delimiter, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(start, headEnd);
            byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, content);
                    r.params.put(name, fileName);
                } else {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int end = head.indexOf('"', i + key.length());
        return head.substring(i + key.length(), end);
    }

    /** The README's command: runs the stand-in until the process is stopped. */
    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("stand-in listening on 127.0.0.1:" + s.port()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
    }
}
