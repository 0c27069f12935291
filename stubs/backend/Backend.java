// Stand-in for the servers the app talks to (ad config, VAST tags, Elmelia ad server, event server):
// answers GET and POST on port 8089 with the file of the request's path under this folder (404 when
// there is none) and prints each request line and body. Run from the project root:
//   java stubs/backend/Backend.java [folder]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Backend {
    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args.length > 0 ? args[0] : "stubs/backend").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> answer(root, exchange));
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:8089/ serving " + root);
    }

    private static void answer(Path root, HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (body.isEmpty() ? "" : "\n  body: " + body));
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        byte[] reply = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        if (reply != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }
}
