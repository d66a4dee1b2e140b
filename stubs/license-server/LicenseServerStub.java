// Licence-server stand-in for NorteRex: a tiny HTTP server on 127.0.0.1 that refuses every
// licence request (HTTP 403). It issues and accepts no licences. Start it with
//   java stubs/license-server/LicenseServerStub.java 18230
// and point the licenseServerUrl property (defaults/norterex.properties) at it.

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServerStub {
    public static void main(String[] args) throws Exception {
        final int port = Integer.parseInt(args.length > 0 ? args[0] : "18230");
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            final byte[] body = "this stand-in accepts no licence\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Licence-server stand-in refusing all requests on http://127.0.0.1:" + port + "/");
    }
}
