package channelfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the channels' video feed server: serves the files of a data folder on
 * 127.0.0.1 (GET /channels/N.json is channel N's list of videos, /thumbs/... their pictures).
 * The app reads it through R.string.channel_feed_url. Run: java channelfeed.ChannelFeedServer
 * [port [folder]] (defaults 18089 and stubs/feed).
 */
public class ChannelFeedServer {

    public static final int PORT = 18089;

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(folder, path);
                if (path.contains("..") || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type",
                            path.endsWith(".json") ? "application/json; charset=utf-8" : "image/png");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File folder = new File(args.length > 1 ? args[1] : "stubs/feed");
        start(port, folder);
        System.out.println("Channel feed on http://127.0.0.1:" + port + "/ from " + folder);
    }
}
