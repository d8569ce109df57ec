// Part of the REST server stand-in for the app's tests and start: stands in for the app's REST server.
// It listens on 127.0.0.1, keeps its state in memory (seeded afresh on each start) and answers every
// call of the app's NestAPI; `mvn -q -f stubs/server/pom.xml compile exec:java` runs it on port 8090.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NestServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The state; handlers hold its lock while they run, so a test can lock it to read a steady view. */
    public final Store store;
    public final int port;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Api api;

    private NestServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        store = new Store("http://127.0.0.1:" + this.port + "/");
        Seed.fill(store);
        api = new Api(store);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    /** Starts a server with freshly seeded state (port 0: any free port); returns once it listens. */
    public static NestServer start(int port) {
        try {
            NestServer server = new NestServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The server's base URL, e.g. "http://127.0.0.1:8090/". */
    public String baseUrl() {
        return store.baseUrl;
    }

    public static void main(String[] args) {
        NestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Server stand-in listening on " + server.baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (store) {
                if (auth != null && auth.startsWith("Token ")) r.user = store.tokens.get(auth.substring(6).trim());
                r.raw = path.startsWith("media/") && r.method.equals("GET") ? store.media.get(path.substring(6)) : null;
                if (r.raw == null) api.handle(path, r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r.raw = null;
            r.send(500, Api.m("detail", "Server error: " + e));
        }
        byte[] out = r.raw != null ? r.raw : r.body == null ? new byte[0] : GSON.toJson(r.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.raw == null ? "application/json; charset=utf-8"
                : ex.getRequestURI().getPath().matches("(?i).*\\.jpe?g") ? "image/jpeg" : "image/png");
        ex.sendResponseHeaders(r.raw != null ? 200 : r.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
