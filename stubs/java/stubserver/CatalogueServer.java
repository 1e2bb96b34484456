/*
 * CatalogueServer: a stand-in for the app's server, which is not available. Written for this
 * project, it serves a folder of JPEG files (one sub-folder per category) through the same API
 * the app calls: the category and photo lists, the usage upload and the image files.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Serves a catalogue folder: each sub-folder is a category (its name is the folder name), each
 * {@code *.jpg} file in it a photo. Categories get ids 1, 2, ... in sorted folder-name order;
 * photos get ids 1, 2, ... across the catalogue in sorted (folder, file) order, so ids stay the
 * same from run to run. Times come from the files' last-modified times (a category: its oldest
 * and newest file) in the default time zone, to the second.
 */
public class CatalogueServer {
    /** Format of created_at and updated_at in the lists, as Category and Photo parse them. */
    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Format of the last_update query value, as the app sends it. */
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final String apiKey;
    private final List<Category> categories = new ArrayList<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    /** Image files by "category name/file name"; filled once, then only read. */
    private final Map<String, File> images = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;

    /** A category as the app's Category reads it. */
    private static final class Category {
        int id;
        String name;
        String cover;
        int visibility = 1;
        @SerializedName("created_at")
        String createdAt;
        @SerializedName("updated_at")
        String updatedAt;
    }

    /** A photo as the app's Photo reads it. */
    private static final class Photo {
        int id;
        @SerializedName("category_id")
        int categoryId;
        String filename;
        int seen;
        int download;
        int visibility = 1;
        @SerializedName("created_at")
        String createdAt;
        @SerializedName("updated_at")
        String updatedAt;
    }

    /** One entry of the uploaded data array, as the app's PhotoState writes it. */
    private static final class PhotoState {
        @SerializedName("photo_id")
        int photoId;
        int seen;
        int download;
    }

    /** Reads the catalogue folder; categories without JPEG files are left out. */
    public CatalogueServer(File catalogue, String apiKey) {
        this.apiKey = apiKey;
        File[] dirs = catalogue.listFiles(File::isDirectory);
        if (dirs == null) {
            throw new IllegalArgumentException("Not a folder: " + catalogue);
        }
        Arrays.sort(dirs, Comparator.comparing(File::getName));
        for (File dir : dirs) {
            File[] files = dir.listFiles(f -> f.isFile() && f.getName().endsWith(".jpg"));
            if (files == null || files.length == 0) {
                continue;
            }
            Arrays.sort(files, Comparator.comparing(File::getName));
            Category category = new Category();
            category.id = categories.size() + 1;
            category.name = dir.getName();
            List<String> times = new ArrayList<>();
            for (File file : files) {
                Photo photo = new Photo();
                photo.id = photos.size() + 1;
                photo.categoryId = category.id;
                photo.filename = file.getName().substring(0, file.getName().length() - 4);
                photo.createdAt = photo.updatedAt = format(file.lastModified());
                photos.put(photo.id, photo);
                images.put(category.name + "/" + file.getName(), file);
                times.add(photo.updatedAt);
            }
            category.cover = photos.get(photos.size() - files.length + 1).filename;
            category.createdAt = Collections.min(times);
            category.updatedAt = Collections.max(times);
            categories.add(category);
        }
    }

    /** Starts listening on the port (0 picks a free one) and returns the port in use. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/files/", this::handleFile);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int seen(int photoId) {
        return photos.get(photoId).seen;
    }

    public synchronized int download(int photoId) {
        return photos.get(photoId).download;
    }

    /** Adds usage counts to the photo and marks it updated now, so the next sync brings them. */
    public synchronized void addUsage(int photoId, int seen, int download) {
        Photo photo = photos.get(photoId);
        photo.seen += seen;
        photo.download += download;
        photo.updatedAt = format(System.currentTimeMillis());
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("api-key"))) {
            send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.equals("/api/categories") && method.equals("GET")) {
            send(exchange, 200, "application/json", list(categories, c -> c.updatedAt, since(exchange)));
        } else if (path.equals("/api/photos") && method.equals("GET")) {
            send(exchange, 200, "application/json", list(photos.values(), p -> p.updatedAt, since(exchange)));
        } else if (path.equals("/api/photos/upload_data") && method.equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            upload(formField(body, "data"));
            send(exchange, 200, "application/json", "{\"success\":true}");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** Answers /files/MEDIUM/&lt;category&gt;/&lt;filename&gt;.jpg and the same under ORIGINAL. */
    private void handleFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File file = parts.length == 5 && (parts[2].equals("MEDIUM") || parts[2].equals("ORIGINAL"))
                ? images.get(parts[3] + "/" + parts[4]) : null;
        if (file == null) {
            send(exchange, 404, "text/plain", "not found");
        } else {
            send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * The records updated at or after since, newest updated first (ties in id order). The time
     * strings all have one fixed-width format, so comparing them as text compares the times.
     */
    private synchronized <T> String list(Collection<T> records, Function<T, String> updatedAt, String since) {
        List<T> result = new ArrayList<>();
        for (T record : records) {
            if (updatedAt.apply(record).compareTo(since) >= 0) {
                result.add(record);
            }
        }
        result.sort(Comparator.comparing(updatedAt, Comparator.reverseOrder()));
        return gson.toJson(result);
    }

    /** Adds each entry's counts to its photo (unknown photo ids are skipped). */
    private synchronized void upload(String data) {
        PhotoState[] states = gson.fromJson(data, PhotoState[].class);
        for (PhotoState state : states == null ? new PhotoState[0] : states) {
            if (photos.containsKey(state.photoId)) {
                addUsage(state.photoId, state.seen, state.download);
            }
        }
    }

    /** The last_update query value in the list format; "" (everything) when missing or unparsable. */
    private static String since(HttpExchange exchange) {
        String value = formField(exchange.getRequestURI().getRawQuery(), "last_update");
        try {
            return value == null ? "" : OUT.format(LocalDateTime.parse(value, IN));
        } catch (DateTimeParseException e) {
            return "";
        }
    }

    /** Value of one field of a URL-encoded string (query or form body), or null. */
    private static String formField(String encoded, String name) {
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String format(long millis) {
        return OUT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: CatalogueServer &lt;catalogue folder&gt; &lt;port&gt;; the key is read from KEYS_API_KEY. */
    public static void main(String[] args) throws IOException {
        String key = System.getenv("KEYS_API_KEY");
        CatalogueServer server = new CatalogueServer(new File(args[0]), key == null ? "" : key);
        int port = server.start(Integer.parseInt(args[1]));
        System.out.println("CatalogueServer serving " + args[0] + " on port " + port);
    }
}
