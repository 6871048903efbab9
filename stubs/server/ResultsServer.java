// Stand-in for the app's results server, which cannot be had here. Run from the project root:
//   java stubs/server/ResultsServer.java [tickets file]
// It listens on AppConstant.BASE_URL (http://localhost:8080/) and answers
// GET /my_results?api_key=&page=&user_id=&constant_id= with a JSON array of that user's tickets
// from stubs/server/tickets.csv, 10 a page, page 1 first; none, or a page past the end, gives [].

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ResultsServer {
    private static final int PAGE_SIZE = 10;

    public static void main(String[] args) throws IOException {
        Path tickets = Path.of(args.length > 0 ? args[0] : "stubs/server/tickets.csv");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/my_results", exchange -> answer(exchange, tickets));
        server.start();
        System.out.println("Results server on http://localhost:8080/ with " + tickets);
    }

    private static void answer(HttpExchange exchange, Path tickets) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int page;
        try {
            page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<String> rows = Files.readAllLines(tickets).stream().skip(1)
                .map(line -> line.split(","))
                .filter(f -> f.length == 7 && f[0].equals(query.get("user_id")) && f[1].equals(query.get("constant_id")))
                .skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE)
                .map(f -> String.format("{\"fees_id\":\"%s\",\"ticket_no\":\"%s\",\"entry_fee\":\"%s\",\"win_prize\":\"%s\",\"pkg_name\":\"%s\"}",
                        f[2], f[3], f[4], f[5], f[6]))
                .collect(Collectors.toList());
        byte[] body = ("[" + String.join(",", rows) + "]").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
