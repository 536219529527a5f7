// Stand-in for the operator's route-planner server (not part of the app): it holds a small
// timetable and computes every answer from it and the clock.
// Start: java stubs/RouteServer.java [--no-v1]   (on 127.0.0.1:8317, the app's server_url)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteServer {
    /** Name, latitude, longitude. */
    static final String[] STOPS = {"Larvik 59.053 10.027", "Sandefjord 59.131 10.216", "Tønsberg 59.267 10.407",
            "Horten 59.417 10.483", "Holmestrand 59.489 10.314"};
    /** Line, then its stops, each with the minutes past 06:00 when the first trip is there; it runs every 30 minutes until 22:00. */
    static final String[] LINES = {"01 Larvik 0 Sandefjord 25 Tønsberg 55 Horten 80", "01 Horten 0 Tønsberg 25 Sandefjord 55 Larvik 80",
            "02 Holmestrand 15 Tønsberg 50 Sandefjord 85", "02 Sandefjord 15 Tønsberg 50 Holmestrand 85"};

    public static void main(String[] args) throws IOException {
        start(!List.of(args).contains("--no-v1"));
    }

    /** @param v1 whether the default values let the app use the old v1 API */
    public static HttpServer start(boolean v1) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8317), 0);
        server.createContext("/", exchange -> answer(exchange, v1));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, boolean v1) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery(), path = exchange.getRequestURI().getPath(), body = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            q.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        }
        String[] stop = q.containsKey("lat") ? nearest(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))) : find(q.get("name"));
        String[] from = find(q.get("from")), to = find(q.get("to"));
        List<String> notifications = new ArrayList<>();
        // A topic is a line; its notification tells where the line runs.
        for (String topic : q.getOrDefault("topics", path.replace("/notifications/", "")).split(",")) {
            Arrays.stream(LINES).filter(line -> line.startsWith(topic + " ")).findFirst().ifPresent(line -> notifications.add(String.format(
                    "{\"id\":\"%s\",\"title\":\"Linje %1$s\",\"text\":\"%s\"}", topic, line.substring(3).replaceAll(" \\d+", "").replace(" ", " – "))));
        }
        if (path.equals("/stop") && stop != null) {
            body = String.format("{\"name\":\"%s\",\"lat\":%s,\"lon\":%s,\"departures\":%s}", stop[0], stop[1], stop[2],
                    trips(stop[0], null, "\"%2$s  %4$s %5$s\""));
        } else if (path.equals("/trips") && from != null && to != null) {
            body = trips(from[0], to[0], "\"%2$s – %3$s  %4$s\"").toString();
        } else if (path.equals("/defaultvalues")) {
            body = "{\"canAccessV1Api\":" + v1 + "}";
        } else if (path.equals("/notifications")) {
            body = notifications.toString();
        } else if (path.startsWith("/notifications/") && !notifications.isEmpty()) {
            body = notifications.get(0);
        } else if (path.equals("/info") || path.equals("/phasing-out")) {
            body = "<p>" + String.join("<br>", LINES) + "</p>";
        }
        byte[] bytes = (body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (bytes[0] == '<' ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String[] find(String name) {
        return Arrays.stream(STOPS).filter(stop -> name != null && !name.isBlank() && stop.toLowerCase().startsWith(name.trim().toLowerCase()))
                .map(stop -> stop.split(" ")).findFirst().orElse(null);
    }

    private static String[] nearest(double lat, double lon) {
        return Arrays.stream(STOPS).map(stop -> stop.split(" ")).min(Comparator.comparingDouble(s ->
                Math.hypot(Double.parseDouble(s[1]) - lat, Double.parseDouble(s[2]) - lon))).get();
    }

    /**
     * The next six trips from a stop, from now on (after the day's last, the next day's first),
     * formatted with departure, arrival, line and destination; with a to stop, only those that reach it.
     */
    private static List<String> trips(String from, String to, String format) {
        int now = LocalTime.now().toSecondOfDay() / 60;
        List<String> found = new ArrayList<>();
        for (String line : LINES) {
            String[] f = line.split(" ");
            for (int i = 1; i < f.length; i += 2) {
                for (int j = i + 2; j < f.length; j += 2) {
                    if (f[i].equals(from) && (to == null ? j == f.length - 2 : f[j].equals(to))) {
                        for (int start = 360; start <= 1320; start += 30) {
                            int departure = start + Integer.parseInt(f[i + 1]);
                            // The wait leads each trip, for sorting, and is cut off after.
                            found.add(String.format("%04d" + format, (departure - now + 2880) % 1440, clock(departure),
                                    clock(start + Integer.parseInt(f[j + 1])), f[0], f[f.length - 2]));
                        }
                    }
                }
            }
        }
        return found.stream().sorted().limit(6).map(trip -> trip.substring(4)).toList();
    }

    private static LocalTime clock(int minutes) {
        return LocalTime.ofSecondOfDay(minutes % 1440 * 60L);
    }
}
