package example.community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (stubs/) for the community.example site, which can't be had here: a small server on a free
 * loopback port answering the two API paths the app calls, from the session cookie it sends. Once
 * started, https://community.example/ in this JVM reaches it over http (the port is the system property
 * community.example.port); other https hosts go out as before.
 */
public final class CommunityServer {
    public static final String HOST = "community.example";
    public static final String PORT_PROPERTY = "community.example.port";
    private static final Pattern SESSION_COOKIE = Pattern.compile("queerios_session_token=([^;\\s]+)");
    private static CommunityServer running;

    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> pushTokens = new ConcurrentHashMap<>();

    /** Starts the server once per JVM and returns it. */
    public static synchronized CommunityServer start() throws IOException {
        if (running != null) {
            return running;
        }
        CommunityServer site = new CommunityServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/validate_session.php", site::validateSession);
        server.createContext("/api/onesignal/generate_token.php", site::generateToken);
        server.start();
        if (System.getProperty(PORT_PROPERTY) == null) {
            routeHttps();
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        running = site;
        return site;
    }

    /** What the site's login page does: a live session for the user, whose token goes in the session cookie. */
    public String login(int userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    /** The user a push token was made for, or null. */
    public Integer pushTokenUser(String token) {
        return token == null ? null : pushTokens.get(token);
    }

    private Integer sessionUser(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher matcher = SESSION_COOKIE.matcher(cookies == null ? "" : cookies);
        return matcher.find() ? sessions.get(matcher.group(1)) : null;
    }

    private void validateSession(HttpExchange exchange) throws IOException {
        Integer userId = sessionUser(exchange);
        respond(exchange, 200, userId == null ? "{\"success\":true,\"valid\":false}"
                : "{\"success\":true,\"valid\":true,\"user\":{\"id\":" + userId + ",\"username\":\"user" + userId + "\"}}");
    }

    private void generateToken(HttpExchange exchange) throws IOException {
        Integer userId = sessionUser(exchange);
        if (userId == null) {
            respond(exchange, 401, "{\"success\":false,\"message\":\"Nicht angemeldet\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        pushTokens.put(token, userId);
        respond(exchange, 200, "{\"success\":true,\"data\":{\"token\":\"" + token + "\",\"user_id\":" + userId + "}}");
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void routeHttps() throws IOException {
        URL defaultHttps = new URL("https://" + HOST + "/");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    return new URL(defaultHttps, url.toString()).openConnection();
                }
                int port = Integer.parseInt(System.getProperty(PORT_PROPERTY));
                return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile()).openConnection();
            }
        });
    }
}
