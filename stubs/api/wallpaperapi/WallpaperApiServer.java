/*
 * Stand-in for the wallhaven-style wallpaper API that AppConstants names (SEARCH_URL, WALL_DETAILS,
 * SIDE_IMAGE), which these machines cannot reach. A small working replacement on 127.0.0.1 that
 * computes each answer from the request over a catalogue built when it starts:
 *   GET /api/v1/search?q=Q&page=N  the wallpapers tagged Q (any case; all for an empty q), 24 a page
 *   GET /api/v1/w/{id}             one wallpaper with its uploader and tags; 404 for an unknown id
 *   GET /img/{name}.png            a small PNG of one solid colour per name
 */
package wallpaperapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class WallpaperApiServer {
    static final int PER_PAGE = 24;
    /** The drawer's categories first, then HomeFragment's other keywords. */
    static final String[] WORDS = {"abstract", "anime", "asian", "games", "girls", "hollywood", "landscape",
            "minimal", "nature", "babes", "love", "shiva", "sunny leone", "bollywood", "beaches", "cute",
            "planes", "landscapes", "new york", "indian", "flowers", "mobile", "joker", "marvel", "batman",
            "cars", "artificial intelligence", "christmas", "switzerland", "movies", "spider man"};
    static final int CATEGORIES = 9;
    static final String[] UPLOADERS = {"ansel", "berenice", "hokusai"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final List<String> ids = new ArrayList<>();
    /** Tag word indexes of each wallpaper; every category word has more than one page. */
    private final Map<String, int[]> tags = new HashMap<>();
    private final Gson gson = new Gson();
    /** The q of the last search, as the server decoded it. */
    public volatile String lastSearch;

    public WallpaperApiServer() throws IOException {
        for (int i = 0; i < 200; i++) {
            String id = "w" + i;
            ids.add(id);
            tags.put(id, i % WORDS.length == i % CATEGORIES
                    ? new int[]{i % CATEGORIES} : new int[]{i % WORDS.length, i % CATEGORIES});
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/search", this::search);
        server.createContext("/api/v1/w/", this::details);
        server.createContext("/img/", this::image);
        server.setExecutor(executor);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        lastSearch = query.getOrDefault("q", "");
        String q = lastSearch.trim();
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<String> matches = new ArrayList<>();
        for (String id : ids) {
            if (q.isEmpty() || tagged(id, q)) {
                matches.add(id);
            }
        }
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PER_PAGE; i < Math.min(matches.size(), page * PER_PAGE); i++) {
            data.add(wallpaper(matches.get(i)));
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("current_page", page);
        meta.put("last_page", Math.max(1, (matches.size() + PER_PAGE - 1) / PER_PAGE));
        meta.put("per_page", PER_PAGE);
        meta.put("total", matches.size());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", data);
        body.put("meta", meta);
        send(exchange, 200, "application/json", gson.toJson(body).getBytes("UTF-8"));
    }

    private void details(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/api/v1/w/".length());
        if (!tags.containsKey(id)) {
            send(exchange, 404, "application/json", "{\"error\":\"Nothing here\"}".getBytes("UTF-8"));
            return;
        }
        Map<String, Object> data = wallpaper(id);
        String name = UPLOADERS[ids.indexOf(id) % UPLOADERS.length];
        Map<String, Object> avatar = new LinkedHashMap<>();
        for (String size : new String[]{"200px", "128px", "32px", "20px"}) {
            avatar.put(size, baseUrl() + "/img/avatar-" + name + ".png?size=" + size);
        }
        Map<String, Object> uploader = new LinkedHashMap<>();
        uploader.put("username", name);
        uploader.put("group", "User");
        uploader.put("avatar", avatar);
        data.put("uploader", uploader);
        List<Object> tagList = new ArrayList<>();
        for (int word : tags.get(id)) {
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("id", word + 1);
            tag.put("name", WORDS[word]);
            tag.put("alias", "");
            tag.put("category_id", word < CATEGORIES ? 1 : 2);
            tag.put("category", word < CATEGORIES ? "Category" : "Keyword");
            tag.put("purity", "sfw");
            tag.put("created_at", "2020-01-01 00:00:00");
            tagList.add(tag);
        }
        data.put("tags", tagList);
        send(exchange, 200, "application/json", gson.toJson(Collections.singletonMap("data", data)).getBytes("UTF-8"));
    }

    private void image(HttpExchange exchange) throws IOException {
        // Any /img/ path, known or not, gets a 200 with a 16×16 PNG of one colour. The colour
        // comes from the path alone, without the query, so a wallpaper's thumbs and its full image
        // are the same bytes, whereas the real service's thumbnails are scaled copies of actual
        // pictures.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int colour = exchange.getRequestURI().getPath().hashCode() * 0x9E3779B1;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private boolean tagged(String id, String q) {
        for (int word : tags.get(id)) {
            if (WORDS[word].equalsIgnoreCase(q)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> wallpaper(String id) {
        String image = baseUrl() + "/img/" + id + ".png";
        Map<String, Object> thumbs = new LinkedHashMap<>();
        for (String size : new String[]{"large", "original", "small"}) {
            thumbs.put(size, image + "?size=" + size);
        }
        Map<String, Object> wallpaper = new LinkedHashMap<>();
        wallpaper.put("id", id);
        wallpaper.put("path", image);
        wallpaper.put("thumbs", thumbs);
        return wallpaper;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
