// Stand-in for the mediation ad server, an ad service that is not rebuilt here. A plain HTTP
// server on 127.0.0.1 that answers the SDK's request with the unit's settings from a JSON file of
// units, and takes tracking requests. It prints each request it gets.
// Run: mvn test-compile exec:java -Dexec.classpathScope=test
//        -Dexec.mainClass=net.zaldatra.server.MediationServer -Dexec.args="18750 stubs/units.json"
package net.zaldatra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediationServer {
    /** Each request received, as "POST /ad {body}" or "GET /tracking?query". */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final JSONObject units;

    /**
     * Serves the units of the file: a JSON object of unit ID to that unit's settings ("ad_type",
     * "currency_name", "currency_amount", "networks": [{"id", "credentials"}]).
     */
    public MediationServer(int port, File unitsFile) throws IOException, JSONException {
        units = new JSONObject(new String(Files.readAllBytes(unitsFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ad", this::answerUnit);
        server.createContext("/tracking", this::answerTracking);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers {"code": 200, "message", "transaction_id", "tracking_url", ...the unit's settings}. */
    private void answerUnit(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        log(exchange, body);
        String answer;
        try {
            String unitId = new JSONObject(body).getString("unit_id");
            JSONObject unit = units.optJSONObject(unitId);
            answer = unit == null ? error(404, "Unknown unit: " + unitId)
                    : new JSONObject(unit.toString()).put("code", 200).put("message", "OK")
                            .put("transaction_id", UUID.randomUUID().toString())
                            .put("tracking_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/tracking")
                            .toString();
        } catch (JSONException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        }
        send(exchange, answer);
    }

    private static String error(int code, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return new JSONObject(answer).toString();
    }

    private void answerTracking(HttpExchange exchange) throws IOException {
        log(exchange, "");
        send(exchange, "OK");
    }

    private void log(HttpExchange exchange, String body) {
        String line = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).trim();
        System.out.println(line);
        received.add(line);
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Arguments: the port (18750) and the units file (stubs/units.json). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18750;
        File unitsFile = new File(args.length > 1 ? args[1] : "stubs/units.json");
        new MediationServer(port, unitsFile);
        System.out.println("Mediation server stand-in on 127.0.0.1:" + port + ", units from " + unitsFile);
    }
}
