// Stand-in for the app's own server (Urls.BASE_URL), which can't be had: a small in-memory HTTP server
// on 127.0.0.1 that answers the paths the app calls, from the state the app's earlier calls left.
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

    /** The setting RestClient reads for its base URL. */
    public static final String BASE_URL_PROPERTY = "changehome.base.url";

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static HttpServer sServer;
    private static String sBaseUrl;

    /** Starts the server once per JVM on a free loopback port, points the app at it and returns its base URL. */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            registerAll();
            sServer.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath().substring(1);
                byte[] out;
                int status = 200;
                Handler handler = HANDLERS.get(path);
                try {
                    byte[] body = read(exchange.getRequestBody());
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    Exchange ex = new Exchange(path, exchange.getRequestURI().getRawQuery(), body, contentType);
                    if (handler == null) {
                        status = 404;
                        out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                    } else {
                        Object reply = handler.handle(ex);
                        // A byte array (e.g. a stored image) goes out as it is.
                        out = reply instanceof byte[] ? (byte[]) reply
                                : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
                    }
                } catch (Exchange.Refused refused) {
                    out = Reply.code(refused.code).toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                System.out.println("[appserver] " + path + " -> " + status);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            sServer.start();
            sBaseUrl = "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
        }
        System.setProperty(BASE_URL_PROPERTY, sBaseUrl);
        return sBaseUrl;
    }

    public static String baseUrl() {
        return sBaseUrl;
    }

    /** Registers the handler of one path, relative as the app sends it (e.g. "signin/phone"). */
    public static void on(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    private static void registerAll() {
        AccountRoutes.register();
        HomeRoutes.register();
        MessageRoutes.register();
        FeedbackRoutes.register();
        DeviceRoutes.register();
        LockRoutes.register();
        BleRoutes.register();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
