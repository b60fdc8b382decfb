/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine's
 * loopback that does the work the app asks of it. It registers installations (one user id each),
 * answers the version sync with hasVersionChanged (the version code sent against the newest one it
 * was given at start) and the RRM flag, and keeps the crash reports it is sent (and prints them).
 * It refuses, with a 4xx and a message, a request that lacks what it needs or names an unknown user.
 *
 * Start: java stubs/server/ServerStandIn.java PORT NEWEST_VERSION_CODE [IS_RRM_VERSION]
 * The port is the one in the app's serverBaseUrl string resource.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerStandIn {

    private final HttpServer httpServer;
    private final int newestVersionCode;
    private final boolean isRrmVersion;
    private final Map<String, String> userIdsByInstallationId = new ConcurrentHashMap<>();
    private final List<String> crashReports = new CopyOnWriteArrayList<>();

    public ServerStandIn(int port, int newestVersionCode, boolean isRrmVersion) throws IOException {
        this.newestVersionCode = newestVersionCode;
        this.isRrmVersion = isRrmVersion;
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ServerStandIn PORT NEWEST_VERSION_CODE [IS_RRM_VERSION]");
            System.exit(2);
        }
        ServerStandIn server = new ServerStandIn(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 && Boolean.parseBoolean(args[2]));
        server.start();
        System.out.println("Server stand-in listening on http://localhost:" + args[0] + "/");
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    public List<String> getCrashReports() {
        return crashReports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        Map<String, String> form = readForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = error("Only POST is answered");
        } else if (!hasApiIdentifier(exchange, form)) {
            status = 400;
            reply = error("The API identifier header and key are missing");
        } else if (path.equals("/users/register")) {
            String installationId = form.get("installationId");
            if (installationId == null || installationId.isEmpty()) {
                status = 400;
                reply = error("installationId is missing");
            } else {
                String userId = userIdsByInstallationId.computeIfAbsent(installationId, id -> UUID.randomUUID().toString());
                reply = "{\"userId\":\"" + userId + "\"}";
            }
        } else if (path.equals("/users/version")) {
            String versionCode = form.get("appVersionCode");
            if (!userIdsByInstallationId.containsValue(String.valueOf(form.get("userId")))) {
                status = 404;
                reply = error("Unknown user");
            } else if (versionCode == null || !versionCode.matches("\\d+")) {
                status = 400;
                reply = error("appVersionCode is missing");
            } else {
                reply = "{\"hasVersionChanged\":" + (newestVersionCode > Integer.parseInt(versionCode))
                        + ",\"newestVersionCode\":" + newestVersionCode + ",\"isRrmVersion\":" + isRrmVersion + "}";
            }
        } else if (path.equals("/exceptions")) {
            String exception = form.get("exception");
            if (exception == null || exception.isEmpty()) {
                status = 400;
                reply = error("exception is missing");
            } else {
                crashReports.add(exception);
                System.out.println("Crash report: " + exception);
                reply = "{\"saved\":true}";
            }
        } else {
            status = 404;
            reply = error("No such path: " + path);
        }

        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A request carries its app version type's identifier as an X-Is-...-Version header and an
     * _is...Version body key, both true.
     */
    private static boolean hasApiIdentifier(HttpExchange exchange, Map<String, String> form) {
        boolean hasHeader = false;
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            hasHeader |= header.getKey().matches("(?i)X-Is-.+-Version") && header.getValue().contains("true");
        }
        boolean hasKey = false;
        for (Map.Entry<String, String> field : form.entrySet()) {
            hasKey |= field.getKey().matches("_is.+Version") && field.getValue().equals("true");
        }
        return hasHeader && hasKey;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String error(String message) {
        return "{\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }
}
