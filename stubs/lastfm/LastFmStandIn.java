// Stand-in for the Last.fm 2.0 web service: a local HTTP server that answers track.getInfo and album.getInfo
// in Last.fm's JSON shape from catalogue.json beside it, Last.fm's error reply for anything else, and tiny
// PNG covers at /img/NAME_SIZE.png. Run: java -cp stubs:GSON_JAR stubs/lastfm/LastFmStandIn.java [port]
package lastfm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Local Last.fm stand-in; {@link #start(int)} with 0 takes a free port.
 */
public class LastFmStandIn {
    private static final String[] SIZES = {"small", "medium", "large", "extralarge"};
    private static final int[] PIXELS = {34, 64, 174, 300};

    private final HttpServer server;
    private final JsonObject catalogue;
    private final String base;

    private LastFmStandIn(int port) throws IOException {
        try (Reader r = new InputStreamReader(LastFmStandIn.class.getResourceAsStream("catalogue.json"),
                StandardCharsets.UTF_8)) {
            catalogue = new JsonParser().parse(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public static LastFmStandIn start(int port) throws IOException {
        return new LastFmStandIn(port);
    }

    public String endpoint() {
        return base + "/2.0/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LastFmStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Last.fm stand-in at " + s.endpoint());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            reply(ex, "image/png", png(path.substring(5, path.length() - 4)));
            return;
        }
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        // api_key is never checked here, whereas Last.fm rejects a call without a valid key with
        // error 10.
        String method = q.getOrDefault("method", "").toLowerCase();
        JsonObject out = new JsonObject();
        if (method.equals("track.getinfo")) {
            JsonObject t = find("tracks", q.get("artist"), q.get("track"));
            if (t == null) out = error(6, "Track not found");
            else out.add("track", track(t));
        } else if (method.equals("album.getinfo")) {
            JsonObject a = find("albums", q.get("artist"), q.get("album"));
            if (a == null) out = error(6, "Album not found");
            else out.add("album", album(a));
        } else out = error(3, "Invalid Method - No method with that name in this package");
        // The reply is always JSON, whereas Last.fm answers in XML unless the call passes
        // format=json.
        reply(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject find(String list, String artist, String name) {
        for (JsonElement e : catalogue.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("artist").getAsString().equalsIgnoreCase(artist)
                    && o.get("name").getAsString().equalsIgnoreCase(name)) return o;
        }
        return null;
    }

    private JsonObject track(JsonObject t) {
        JsonObject artist = new JsonObject();
        artist.addProperty("name", t.get("artist").getAsString());
        JsonObject album = new JsonObject();
        album.addProperty("artist", t.get("artist").getAsString());
        album.addProperty("title", t.get("album").getAsString());
        album.add("image", images(t.get("image").getAsString()));
        JsonArray tags = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("tags")) {
            JsonObject tag = new JsonObject();
            tag.addProperty("name", e.getAsString());
            tag.addProperty("url", base + "/tag/" + e.getAsString().replace(' ', '+'));
            tags.add(tag);
        }
        JsonObject toptags = new JsonObject();
        toptags.add("tag", tags);
        // Only name, artist, album and toptags are filled, whereas Last.fm's track.getInfo reply
        // also carries fields such as url, duration, listeners and playcount.
        JsonObject out = new JsonObject();
        out.addProperty("name", t.get("name").getAsString());
        out.add("artist", artist);
        out.add("album", album);
        out.add("toptags", toptags);
        return out;
    }

    private JsonObject album(JsonObject a) {
        // Only name, artist and image are filled, whereas Last.fm's album.getInfo also lists the
        // album's tracks, url and listener counts.
        JsonObject out = new JsonObject();
        out.addProperty("name", a.get("name").getAsString());
        out.addProperty("artist", a.get("artist").getAsString());
        out.add("image", images(a.get("image").getAsString()));
        return out;
    }

    /** Last.fm's four image sizes; an empty name gives empty "#text" entries, as Last.fm does. */
    private JsonArray images(String name) {
        JsonArray out = new JsonArray();
        for (String size : SIZES) {
            JsonObject img = new JsonObject();
            img.addProperty("#text", name.isEmpty() ? "" : base + "/img/" + name + "_" + size + ".png");
            img.addProperty("size", size);
            out.add(img);
        }
        return out;
    }

    private static JsonObject error(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("error", code);
        out.addProperty("message", message);
        return out;
    }

    /** A square in one colour taken from the name, sized by its size suffix. */
    private static byte[] png(String file) throws IOException {
        int cut = file.lastIndexOf('_');
        String name = cut > 0 ? file.substring(0, cut) : file;
        int px = 64;
        for (int i = 0; i < SIZES.length; i++) if (file.endsWith("_" + SIZES[i])) px = PIXELS[i];
        BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < px; y++) for (int x = 0; x < px; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
