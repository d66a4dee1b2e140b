// Update-check server stand-in for NorteRex: a tiny HTTP server on 127.0.0.1. Start it with
//   java stubs/update-server/UpdateServer.java 18231 stubs/update-server/version.properties
// (the updateCheckUrl property in defaults/norterex.properties points at its /check).
// GET /check?...&build=<n> re-reads the version file: 204 when its build is not newer than n, else
// 200 with the file's lines plus filesUrl. GET /files/<name> serves a file beside the version file
// ("<build>.control" and the payloads it names) for the download of an update.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        final int port = Integer.parseInt(args[0]);
        final Path versionFile = Path.of(args[1]).toAbsolutePath();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/check", exchange -> {
            final Properties latest = new Properties();
            try (var reader = Files.newBufferedReader(versionFile)) {
                latest.load(reader);
            }
            final Matcher sent = Pattern.compile("(^|&)build=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            final boolean newer = Integer.parseInt(latest.getProperty("build").trim()) > (sent.find() ? Integer.parseInt(sent.group(2)) : 0);
            final StringBuilder body = new StringBuilder();
            latest.forEach((key, value) -> body.append(key).append('=').append(value).append('\n'));
            send(exchange, newer ? 200 : 204, newer ? body + "filesUrl=http://127.0.0.1:" + port + "/files/\n" : "");
        });
        server.createContext("/files/", exchange -> {
            final Path file = versionFile.resolveSibling(exchange.getRequestURI().getPath().substring(7)).normalize();
            final boolean found = file.startsWith(versionFile.getParent()) && Files.isRegularFile(file);
            exchange.sendResponseHeaders(found ? 200 : 404, found ? Files.size(file) : -1);
            if (found) {
                Files.copy(file, exchange.getResponseBody());
            }
            exchange.close();
        });
        server.start();
        System.out.println("Update-check stand-in on http://127.0.0.1:" + port + "/check, answering from " + versionFile);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes();
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
