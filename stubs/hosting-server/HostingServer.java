// Hosting-provider stand-in for NorteRex: pull requests by a GitHub-style REST API on 127.0.0.1. Start it with
//   java stubs/hosting-server/HostingServer.java 18232
// (the provider URL in defaults/hosting-providers.yml points at it). POST /repos/<owner>/<name>/pulls with a JSON title,
// head and base keeps a pull request and answers it with its number; GET on that path lists the ones kept. Nothing is
// canned; all is kept in memory only.

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostingServer {
    public static void main(String[] args) throws Exception {
        final int port = Integer.parseInt(args[0]);
        final Map<String, List<String>> pulls = new HashMap<>();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/repos/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            final String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            final String title = field(body, "title"), head = field(body, "head"), base = field(body, "base");
            String answer = "{\"message\":\"Not Found\"}";
            int status = 404;
            synchronized (pulls) {
                final List<String> kept = pulls.computeIfAbsent(path, key -> new ArrayList<>());
                if (!path.matches("/repos/[^/]+/[^/]+/pulls")) {
                    pulls.remove(path);
                }
                else if (exchange.getRequestMethod().equals("GET")) {
                    status = 200;
                    answer = "[" + String.join(",", kept) + "]";
                }
                else if (title == null || head == null || base == null) {
                    status = 422;
                    answer = "{\"message\":\"title, head and base are required\"}";
                }
                else {
                    status = 201;
                    answer = "{\"number\":" + (kept.size() + 1) + ",\"state\":\"open\",\"title\":\"" + title + "\",\"html_url\":\"http://127.0.0.1:"
                             + port + path.substring(6, path.length() - 1) + "/" + (kept.size() + 1) + "\",\"head\":{\"ref\":\"" + head
                             + "\"},\"base\":{\"ref\":\"" + base + "\"}}";
                    kept.add(answer);
                }
            }
            System.out.println(exchange.getRequestMethod() + " " + path + " -> " + status);
            final byte[] bytes = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("Hosting stand-in listening on 127.0.0.1:" + port);
    }

    /** A string field of the request, still JSON-escaped, so that it goes back into an answer as it came. */
    private static String field(String json, String name) {
        final Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return value.find() ? value.group(1) : null;
    }
}
