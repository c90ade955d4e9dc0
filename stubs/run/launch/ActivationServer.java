// Stand-in for the game's activation server: POST /active on 127.0.0.1 decrypts the app's device parameters and
// answers, encrypted, {"data": ...} from its config file (stubs/run/active.json), the ad address with ?refer=.
package launch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import unnamed.RequestCrypto;

public class ActivationServer {
    public final HttpServer server;
    public final File config;
    public volatile JSONObject lastRequest;

    /** Serves on the given port (0 for any) and points the JVM's HTTP proxy at it. */
    public ActivationServer(int port, File config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/active", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void handle(HttpExchange exchange) throws IOException {
        RequestCrypto crypto = new RequestCrypto();
        int code = 400;
        String answer;
        try {
            JSONObject request = new JSONObject(crypto.decrypt(new String(exchange.getRequestBody().readAllBytes())));
            String refer = request.getString("refer");
            lastRequest = request;
            System.out.println("Activation server received: " + request);
            code = 500;
            JSONObject data = new JSONObject(Files.readString(config.toPath()));
            if (!data.optString("ad").isEmpty())
                data.put("ad", data.getString("ad") + "?refer=" + refer);
            answer = crypto.encrypt(new JSONObject().put("data", data).toString());
            code = 200;
        } catch (Exception e) {
            answer = e.toString();
        }
        byte[] body = answer.getBytes();
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
