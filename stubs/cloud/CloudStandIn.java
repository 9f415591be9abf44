/*
 * A local HTTP server imitates the Dropbox and Google Drive upload endpoints, saving each uploaded
 * body under a folder and answering with a small JSON reply.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Dropbox and Google Drive upload endpoints, which can't be reached here: a
 * small HTTP server on 127.0.0.1 that stores what it is sent under a folder. Not one of the app's
 * classes. Run alone: java stubs/cloud/CloudStandIn.java PORT DIR
 */
public class CloudStandIn {

    public static HttpServer start(int port, File store) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/2/files/upload", exchange -> handle(exchange, store, true));
        server.createContext("/upload/drive/v3/files", exchange -> handle(exchange, store, false));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    private static String find(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void handle(HttpExchange exchange, File store, boolean dropbox) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Any non-blank bearer token passes here, unlike Dropbox and Google Drive, which reject
        // tokens they did not issue.
        if (auth == null || !auth.matches("Bearer \\S+")) {
            reply(exchange, 401, "{\"error\":\"invalid_access_token\"}");
            return;
        }
        String name;
        File target;
        if (dropbox) {
            name = find("\"path\"\\s*:\\s*\"([^\"]+)\"", exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"));
            target = new File(store, "dropbox" + name);
        } else {
            // multipart/related: the first part is the JSON metadata, the second the file's bytes.
            String boundary = "--" + find("boundary=([^;]+)", exchange.getRequestHeaders().getFirst("Content-Type"));
            String[] parts = new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary));
            name = find("\"name\"\\s*:\\s*\"([^\"]+)\"", parts[1]);
            String media = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4, parts[2].length() - 2);
            body = media.getBytes(StandardCharsets.ISO_8859_1);
            target = new File(store, "drive/" + name);
        }
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), body);
        reply(exchange, 200, "{\"name\":\"" + target.getName() + "\",\"" + (dropbox ? "path_display" : "id") + "\":\""
                + name + "\",\"size\":" + body.length + "}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
