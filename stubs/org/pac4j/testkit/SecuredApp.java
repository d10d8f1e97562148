// Stands in for a web application secured by pac4j.
package org.pac4j.testkit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.pac4j.testkit.TestConstants.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SecuredApp {

    private final Map<String, String> sessions = new HashMap<>();
    private final HttpServer server;

    public SecuredApp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        var path = exchange.getRequestURI().getPath();
        if (path.equals(CALLBACK_PATH) && exchange.getRequestMethod().equals("POST")) {
            var form = new HashMap<String, String>();
            for (var pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                var field = pair.split("=", 2);
                form.put(URLDecoder.decode(field[0], UTF_8), field.length > 1 ? URLDecoder.decode(field[1], UTF_8) : "");
            }
            // Credentials are compared with fixed constants here, whereas a pac4j application
            // checks them through its configured authenticator.
            if (!USERNAME.equals(form.get("username")) || !PASSWORD.equals(form.get("password"))) {
                send(exchange, 401, "Unauthorized");
                return;
            }
            var id = UUID.randomUUID().toString();
            sessions.put(id, USERNAME);
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + id);
            redirect(exchange, PROTECTED_PATH);
        } else if (path.equals(PROTECTED_PATH)) {
            var cookie = exchange.getRequestHeaders().getFirst("Cookie");
            var user = cookie != null ? sessions.get(cookie.replaceAll(".*SESSION=([^;]*).*", "$1")) : null;
            if (API_KEY.equals(exchange.getRequestHeaders().getFirst("X-API-Key"))) {
                user = USERNAME;
            }
            if (user == null) {
                redirect(exchange, LOGIN_PATH);
            } else {
                exchange.getResponseHeaders().add("Set-Cookie", "pac4jCsrfToken=" + UUID.randomUUID());
                send(exchange, 200, "Protected page of " + user);
            }
        } else {
            send(exchange, 200, "Page " + path);
        }
    }

    private void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        send(exchange, 302, location);
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        var bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
