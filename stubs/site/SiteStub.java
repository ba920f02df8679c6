/*
 * Stand-in for the IPTV site (MainActivity.urlWebsite), for tests and the start on this machine.
 * /settings.php?getChanels=1 answers the settings (settings.properties) and the channels
 * (chanels.tsv) as JSON, with addresses built from the address the site was reached at;
 * /settings.php?badChanelID=N records the report and answers a sentence; /logos/NAME serves
 * logos/NAME, 404 when missing.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SiteStub {
    static final Path DATA = Paths.get("stubs", "site");

    /** The ids of the reported channels, in the order they came. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/settings.php", SiteStub::settings);
        server.createContext("/logos/", SiteStub::logo);
        server.start();
        return server;
    }

    static void settings(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nv = pair.split("=", 2);
            query.put(nv[0], nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> rows = Files.readAllLines(DATA.resolve("chanels.tsv"), StandardCharsets.UTF_8);
        rows = rows.subList(1, rows.size());
        try {
            if ("1".equals(query.get("getChanels"))) {
                String site = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
                Properties settings = new Properties();
                try (Reader in = Files.newBufferedReader(DATA.resolve("settings.properties"))) {
                    settings.load(in);
                }
                JSONArray chanels = new JSONArray();
                for (String row : rows) {
                    String[] c = row.split("\t");
                    chanels.put(new JSONObject().put("id", c[0]).put("name", c[1]).put("url", site + c[2])
                            .put("logo", site + "logos/" + c[3]).put("visible", Boolean.parseBoolean(c[4])));
                }
                answer(ex, 200, new JSONObject().put("ag", Integer.parseInt(settings.getProperty("ag")))
                        .put("countMyChanels", Integer.parseInt(settings.getProperty("countMyChanels")))
                        .put("chanels", chanels).toString().getBytes(StandardCharsets.UTF_8));
            } else if (query.containsKey("badChanelID")) {
                String id = query.get("badChanelID");
                reports.add(id);
                System.out.println("site: report on channel " + id);
                String text = "Канал " + id + " не найден";
                for (String row : rows) {
                    String[] c = row.split("\t");
                    if (c[0].equals(id)) {
                        text = "Спасибо! Сообщение о канале «" + c[1] + "» принято";
                    }
                }
                answer(ex, 200, text.getBytes(StandardCharsets.UTF_8));
            } else {
                answer(ex, 400, "Неизвестный запрос".getBytes(StandardCharsets.UTF_8));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    static void logo(HttpExchange ex) throws IOException {
        Path file = DATA.resolve("logos").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            answer(ex, 200, Files.readAllBytes(file));
        } else {
            answer(ex, 404, "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
