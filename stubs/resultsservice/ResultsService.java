package resultsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the results service, which is not part of this app. POST /results with a form of
 * name, email, course, module and score (date and the rest are kept too): it keeps the submission
 * and answers with the URL of its certificate; a submission with one of those fields missing is
 * refused with 400. GET of a certificate URL answers a plain page naming the person, course,
 * module, score and date. Start: java -cp target/classes resultsservice.ResultsService PORT
 */
public class ResultsService {

    private static final List<String> REQUIRED = List.of("name", "email", "course", "module", "score");

    private final HttpServer server;
    private final Map<String, Map<String, String>> certificates = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public ResultsService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/results", this::submit);
        server.createContext("/certificates/", this::certificate);
    }

    public static void main(String[] args) throws IOException {
        new ResultsService(Integer.parseInt(args[0])).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void submit(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 405, "POST a result");
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        for (String field : REQUIRED) {
            if (form.getOrDefault(field, "").isBlank()) {
                answer(exchange, 400, "Missing " + field);
                return;
            }
        }
        String id = String.valueOf(nextId.getAndIncrement());
        certificates.put(id, form);
        answer(exchange, 200, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/certificates/" + id);
    }

    private void certificate(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = certificates.get(path.substring(path.lastIndexOf('/') + 1));
        if (form == null) {
            answer(exchange, 404, "No such certificate");
            return;
        }
        answer(exchange, 200, "Certificate\n" + form.get("name") + " passed course " + form.get("course")
                + ", module " + form.get("module") + ", with a score of " + form.get("score") + "% on "
                + form.get("date") + ".\n");
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
