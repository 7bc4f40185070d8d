// Stand-in for the IAM that issues tokens and for the services that the SDK posts to; JDK only.
// Start: java stubs/IamServer.java PORT APP_KEY APP_SECRET
// POST /iam/token with {"appKey":..,"appSecret":..} answers {"token":..}: a fresh random token when
// the credentials match those given at start, 401 otherwise. Any other path answers the posted
// JSON back with the X-* headers that it received, and 401 for an X-SW-Authorization-Token that
// it never issued.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IamServer {

    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("/iam/token".equals(exchange.getRequestURI().getPath())) {
                if (body.contains("\"appKey\":\"" + args[1] + "\"") && body.contains("\"appSecret\":\"" + args[2] + "\"")) {
                    String token = UUID.randomUUID().toString();
                    ISSUED.add(token);
                    answer(exchange, 200, "{\"token\":\"" + token + "\"}");
                } else {
                    answer(exchange, 401, "{\"error\":\"bad credentials\"}");
                }
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("X-SW-Authorization-Token");
            if (token != null && !ISSUED.contains(token)) {
                answer(exchange, 401, "{\"error\":\"unknown token\"}");
                return;
            }
            StringBuilder headers = new StringBuilder();
            exchange.getRequestHeaders().forEach((name, values) -> {
                if (name.toUpperCase().startsWith("X-")) {
                    headers.append(headers.length() == 0 ? "" : ",").append('"').append(name).append("\":\"")
                            .append(values.get(0).replace("\"", "\\\"")).append('"');
                }
            });
            answer(exchange, 200, "{\"body\":" + (body.isBlank() ? "null" : body) + ",\"headers\":{" + headers + "}}");
        });
        server.start();
        System.out.println("IAM stand-in on http://localhost:" + args[0]);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
