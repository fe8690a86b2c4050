// Stand-in for the camera platform's web API (a server that commands the cameras, not rebuilt
// here): answers get-stream and get-talk on 127.0.0.1 with the JSON that UriBean reads, the URLs
// made from the request's own pointId, streamType and protocol.
package cameraplatform;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class CameraPlatformServer {
    private final HttpServer server;
    /** The headers of the last request answered. */
    public volatile Headers lastHeaders;

    /** Starts on 127.0.0.1 at the given port, 0 for any free one. */
    public CameraPlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cent-security/camera/get-stream", exchange -> {
            Map<String, String> query = query(exchange);
            String type = query.getOrDefault("streamType", "0");
            String protocol = query.getOrDefault("protocol", "rtsp");
            reply(exchange, query, protocol + "://127.0.0.1:554/" + query.get("pointId") + "?streamType=" + type);
        });
        server.createContext("/cent-security/camera/get-talk", exchange -> {
            Map<String, String> query = query(exchange);
            reply(exchange, query, "rtsp://127.0.0.1:554/talk/" + query.get("pointId"));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void reply(HttpExchange exchange, Map<String, String> query, String url) throws IOException {
        boolean found = query.get("pointId") != null && !query.get("pointId").isEmpty();
        String json = "{\"code\":" + (found ? 200 : 400) + ",\"message\":\"" + (found ? "success" : "pointId is required")
                + "\",\"result\":\"" + (found ? url : "") + "\",\"state\":" + found + "}";
        lastHeaders = exchange.getRequestHeaders();
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("camera platform: " + exchange.getRequestURI() + " -> " + json);
    }
}
