// Stand-in for Naver's schedule and film page servers, which can't be reached here. On this machine
// only, it serves what NaverHelper reads, computing each answer from the request and the day's
// schedule and films in schedule.txt. Run from the project root:
//   java stubs/server/naver/NaverServer.java 8080
package naver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves a single day's schedule from schedule.txt, and only on the loopback address, unlike
 * Naver's public servers; the list repeats daily, so each channel's last programme runs until its
 * first one of the next day.
 */
public class NaverServer {
    static final String DIR = "stubs/server/naver/";
    static final int DAY = 24 * 60;

    /** start and end are minutes from the day's midnight; a programme ends when the next starts. */
    record Programme(int start, int end, String title) {
    }

    record Film(List<String> summary, String released, String description) {
    }

    final Map<String, List<Programme>> channels = new LinkedHashMap<>();
    final Map<String, Film> films = new HashMap<>();
    final byte[] poster;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Serving on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        NaverServer data = new NaverServer(Files.readAllLines(Path.of(DIR + "schedule.txt")),
                Files.readAllBytes(Path.of(DIR + "poster.png")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", data::answer);
        server.start();
        return server;
    }

    NaverServer(List<String> lines, byte[] poster) {
        this.poster = poster;
        Map<String, List<String[]>> starts = new LinkedHashMap<>();
        List<String[]> channel = null;
        for (String line : lines) {
            String[] f = line.split("\t", -1);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            } else if (f[0].equals("channel")) {
                starts.put(f[1], channel = new ArrayList<>());
            } else if (f[0].equals("film")) {
                films.put(f[1], new Film(f[2].isEmpty() ? List.of() : List.of(f[2].split("\\|")), f[3], f[4]));
            } else {
                channel.add(f);
            }
        }
        starts.forEach((name, rows) -> {
            rows.sort(Comparator.comparing(row -> row[0]));
            List<Programme> day = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                int next = minutes(rows.get((i + 1) % rows.size())[0]) + (i + 1 == rows.size() ? DAY : 0);
                day.add(new Programme(minutes(rows.get(i)[0]), next, rows.get(i)[1]));
            }
            channels.put(name, day);
        });
    }

    void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String q = query.getOrDefault("query", "");
        String u4 = query.getOrDefault("u4", "");
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        if (path.equals("/p/csearch/content/nqapirender.nhn") && query.containsKey("callback") && u4.matches("\\d{14}")) {
            type = "text/javascript; charset=utf-8";
            body = schedule(query.get("callback"), u4).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/search.naver") && films.containsKey(q)) {
            body = filmPage(q, films.get(q), exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/search.naver") && channels.containsKey(q)) {
            body = channelPage(q).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/poster.png")) {
            type = "image/png";
            body = poster;
        } else {
            status = 404;
            body = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Every channel's programmes on air at any time from an hour before u4's hour to an hour after it. */
    String schedule(String callback, String u4) {
        // Only the hour in u4 is read and its date is ignored, so every date gets the same day's
        // programmes, shifted a day back and forward to cover windows that cross midnight; Naver's
        // real schedule changes from day to day.
        int from = Integer.parseInt(u4.substring(8, 10)) * 60 - 60;
        int to = from + 120;
        StringBuilder left = new StringBuilder("<div class=\"list_left\"><ul>");
        StringBuilder right = new StringBuilder("<div class=\"list_right\"><ul>");
        channels.forEach((name, programmes) -> {
            left.append("<li class=\"item\"><a href=\"?query=").append(url(name)).append("\">").append(html(name)).append("</a></li>");
            right.append("<li class=\"item\">");
            for (int day = -DAY; day <= DAY; day += DAY) {
                for (Programme p : programmes) {
                    if (p.start() + day < to && p.end() + day > from) {
                        String title = films.containsKey(p.title())
                                ? "<a href=\"?query=" + url(p.title()) + "\">" + html(p.title()) + "</a>"
                                : "<span class=\"pr_title _text\">" + html(p.title()) + "</span>";
                        right.append("<div class=\"program\">").append(title)
                                .append("<span class=\"time\">").append(time(p.start())).append("</span></div>");
                    }
                }
            }
            right.append("</li>");
        });
        String dataHtml = left + "</ul></div>" + right + "</ul></div>";
        return callback + "({\"statusCode\":\"200\",\"baseScheduleDateTime\":\"" + u4 + "\",\"dataHtml\":\""
                + dataHtml.replace("\\", "\\\\").replace("\"", "\\\"") + "\"})";
    }

    static String filmPage(String title, Film film, String host) {
        List<String> parts = new ArrayList<>();
        film.summary().forEach(part -> parts.add(html(part)));
        return "<html><body><h2>" + html(title) + "</h2><div class=\"detail_info\"><img src=\"http://" + host + "/poster.png\">"
                + "<div class=\"info_group\"><dl><dt>개요</dt><dd>" + String.join("<span class=\"bar\"></span>", parts) + "</dd></dl></div>"
                + "<div class=\"info_group\"><dl><dt>개봉</dt><dd>" + html(film.released()) + "</dd></dl></div>"
                + "<span class=\"desc _text\">" + html(film.description()) + "</span></div></body></html>";
    }

    String channelPage(String name) {
        StringBuilder page = new StringBuilder("<html><body><h2>" + html(name) + " 편성표</h2><ul>");
        channels.get(name).forEach(p -> page.append("<li>").append(time(p.start())).append(" ").append(html(p.title())).append("</li>"));
        return page + "</ul></body></html>";
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    static String time(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    static String url(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
