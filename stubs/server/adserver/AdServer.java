/*
 * Stand-in for the ad server (not rebuilt here): a small HTTP server on 127.0.0.1 that answers the
 * SDK's ad-list path with data/adlist.json, accepts the statistics path, serves the images and the
 * .apk files the list names (any .apk name gets the one placeholder package), and prints each request.
 * Tests start it in-process; by itself: java stubs/server/adserver/AdServer.java [port]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {

    /** The port of the SDK's URL setting (tencent_singlegame_adsdk_server_url). */
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer mServer;
    private final File mDataDir;
    private final String mHost;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();

    private AdServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mHost = "http://127.0.0.1:" + port;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static AdServer start(int port, File dataDir) throws IOException {
        return new AdServer(port, dataDir);
    }

    /** Path and query of every request received, in order. */
    public List<String> requests() {
        return mRequests;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        String path = exchange.getRequestURI().getPath();
        mRequests.add(uri);
        System.out.println("ad server: " + exchange.getRequestMethod() + " " + uri);
        byte[] body;
        String type;
        if (path.equals("/adlist")) {
            String json = new String(Files.readAllBytes(new File(mDataDir, "adlist.json").toPath()), StandardCharsets.UTF_8);
            body = json.replace("${host}", mHost).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.equals("/tlog")) {
            body = "{\"ret\":0}".getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.matches("/[\\w-]+\\.png") && new File(mDataDir, path.substring(1)).isFile()) {
            body = Files.readAllBytes(new File(mDataDir, path.substring(1)).toPath());
            type = "image/png";
        } else if (path.matches("/[\\w-]+\\.apk")) {
            body = Files.readAllBytes(new File(mDataDir, "game.apk").toPath());
            type = "application/vnd.android.package-archive";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, new File("stubs/server/data"));
        System.out.println("ad server stand-in on http://127.0.0.1:" + port + "/");
    }
}
