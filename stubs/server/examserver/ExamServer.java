/*
 * Stand-in for the exam server, which is not part of this project: a small HTTP server on this
 * machine that answers the app's three calls (com.elsavo.examora.data.network.ApiService) from
 * the data file stubs/server/exam-server.json, read again on every request so that it can be
 * edited while the server runs.
 *   GET /version               {"versioncode": N}
 *   GET /restricted-packages   ["package", ...]
 *   GET /token?token=T         {"success": true, "data": {the exam}} for a token of the file's
 *                              "exams" (compared exactly, case included), else
 *                              {"success": false, "showDownload": false, "message": "..."}
 * Start it with: mvn test-compile exec:java [-Dexec.args="PORT DATAFILE"]
 */
package examserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class ExamServer {
    public static final int PORT = 8077;
    public static final Path DATA = Paths.get("stubs/server/exam-server.json");

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/version", exchange -> {
            JsonObject reply = new JsonObject();
            reply.add("versioncode", read(data).get("versioncode"));
            send(exchange, reply);
        });
        server.createContext("/restricted-packages", exchange -> send(exchange, read(data).get("restrictedPackages")));
        server.createContext("/token", exchange -> {
            String token = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("token=")) {
                    token = URLDecoder.decode(pair.substring("token=".length()), StandardCharsets.UTF_8);
                }
            }
            JsonObject exams = read(data).getAsJsonObject("exams");
            JsonObject reply = new JsonObject();
            reply.addProperty("success", exams.has(token));
            if (exams.has(token)) {
                reply.add("data", exams.get(token));
            } else {
                reply.addProperty("showDownload", false);
                reply.addProperty("message", "No exam has the token \"" + token + "\".");
            }
            send(exchange, reply);
        });
        server.start();
        return server;
    }

    private static JsonObject read(Path data) throws IOException {
        return JsonParser.parseString(Files.readString(data)).getAsJsonObject();
    }

    private static void send(HttpExchange exchange, JsonElement reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        Path data = args.length > 1 ? Paths.get(args[1]) : DATA;
        start(port, data);
        System.out.println("Exam server on http://localhost:" + port + "/ answering from " + data);
    }
}
