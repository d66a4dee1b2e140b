/*
 * Binding to port 0 lets the system pick a free loopback port. The constructor then writes the
 * port file and starts a daemon accept loop that serves each connection on its own virtual thread.
 * A served request is parsed, its token checked, and the handler is looked up and run on the
 * executor, not on the socket thread. The client side, send, reads the same port file to find the
 * port and token.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A socket server on 127.0.0.1 through which later launches and tools reach this instance. The
 * port file (readable by the user only) holds its port and a random token. A request is one line,
 * a JSON array of token, command and arguments; the answer is one line, "OK text" or "ERROR text".
 * Requests run on the task executor in order, so one arriving during start-up waits for its handler.
 */
public final class CommandServer {
    private static final LogChannel LOG = LogChannels.get("norterex.commandServer");
    /**
     * A client's read timeout is this wait plus 5 seconds, so a queued reply always arrives before
     * the client gives up.
     */
    private static final int REPLY_WAIT_SECONDS = 10;

    /**
     * Keyed by command word, so a second handler for the same word replaces the first. The map is
     * concurrent because addHandler and the executor's lookups may run on different threads.
     */
    private final Map<String, CommandHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Each instance writes a fresh token, and a request carrying any other token gets "ERROR bad
     * request".
     */
    private final String token = UUID.randomUUID().toString();
    /**
     * A field initializer, so a failed bind makes the constructor throw IOException before the
     * port file is touched.
     */
    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final TaskExecutor executor;

    CommandServer(File portFile, TaskExecutor executor) throws IOException {
        this.executor = executor;
        final Path path = portFile.toPath();
        Files.createDirectories(path.getParent());
        // Deleting first lets createFile succeed, since it refuses an existing file, and gives the
        // new file owner-only permissions.
        Files.deleteIfExists(path);
        try {
            Files.createFile(path, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        }
        catch (UnsupportedOperationException ex) {
            Files.createFile(path);
        }
        Files.writeString(path, getPort() + "\n" + token + "\n");
        // The accept thread starts only after the file is complete, and as a daemon it does not
        // keep the JVM alive.
        Thread.ofPlatform().daemon().name("norterex-command-server").start(this::accept);
        LOG.info("listening on port " + getPort());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void addHandler(@NotNull CommandHandler handler) {
        handlers.put(handler.getCommand(), handler);
    }

    /** Returns the reply of the server that the port file names, or null if none answers. */
    @Nullable
    static String send(File portFile, String command, String... args) {
        // A missing or malformed port file, a refused connection or a timeout all end in the catch
        // and return null. The connect attempt waits at most 2 seconds.
        try (Socket client = new Socket()) {
            final List<String> lines = Files.readAllLines(portFile.toPath());
            final List<String> request = new ArrayList<>(List.of(lines.get(1), command));
            request.addAll(Arrays.asList(args));
            client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(lines.get(0))), 2000);
            client.setSoTimeout((REPLY_WAIT_SECONDS + 5) * 1000);
            final Writer out = new OutputStreamWriter(client.getOutputStream(), UTF_8);
            out.write(JSONArray.toJSONString(request) + "\n");
            out.flush();
            // Only the first reply line is read; it is null if the server closes without
            // answering.
            return new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8)).readLine();
        }
        catch (IOException | RuntimeException ex) {
            return null;
        }
    }

    private void accept() {
        while (true) {
            try {
                // A failed accept is logged and the loop tries again.
                final Socket client = socket.accept();
                Thread.ofVirtual().start(() -> serve(client));
            }
            catch (IOException ex) {
                LOG.warn("accepting a connection failed", ex);
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            // The server waits at most 5 seconds for the request line.
            client.setSoTimeout(5000);
            final List<String> request = new ArrayList<>();
            // Anything that does not parse to a JSON array leaves request empty. Items are
            // stringified, and JSON nulls stay null, as CommandHandler allows.
            if (JSONValue.parse(new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8)).readLine()) instanceof List<?> list) {
                list.forEach(item -> request.add(Objects.toString(item, null)));
            }
            // For example, ["token","clone","x"] dispatches "clone" with ["x"]; fewer than two
            // items or a wrong token are refused.
            final String reply = request.size() >= 2 && token.equals(request.get(0))
                ? dispatch(request.get(1), request.subList(2, request.size())) : "ERROR bad request";
            final Writer out = new OutputStreamWriter(client.getOutputStream(), UTF_8);
            // Newlines are flattened so the answer stays one line, which send's readLine depends
            // on.
            out.write(reply.replace('\n', ' ') + "\n");
            out.flush();
        }
        catch (IOException | RuntimeException ex) {
            LOG.warn("serving a request failed", ex);
        }
    }

    // A request still running after the wait is answered "OK queued" and goes on.
    private String dispatch(String command, List<String> args) {
        LOG.info("request: " + command + " " + args);
        final CompletableFuture<String> reply = new CompletableFuture<>();
        // The handler is looked up when the task runs, so a request queued before addHandler still
        // finds its handler.
        executor.execute(() -> {
            final CommandHandler handler = handlers.get(command);
            try {
                // A null result gives "OK " with nothing after it; an unknown command is still
                // answered, with an error.
                reply.complete(handler == null ? "ERROR unknown command " + command : "OK " + Objects.toString(handler.handle(args), ""));
            }
            catch (Exception ex) {
                LOG.warn(command + " failed", ex);
                reply.complete("ERROR " + ex.getMessage());
            }
        });
        try {
            return reply.get(REPLY_WAIT_SECONDS, TimeUnit.SECONDS);
        }
        catch (TimeoutException ex) {
            // After the wait the client gets "OK queued" while the task keeps running; its later
            // result is dropped.
            return "OK queued";
        }
        catch (Exception ex) {
            // Any other failure, such as an interrupted wait, answers with the exception's text.
            return "ERROR " + ex;
        }
    }
}
