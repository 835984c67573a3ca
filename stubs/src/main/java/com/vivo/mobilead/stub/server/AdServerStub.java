/*
 * Stand-in for the SDK's ad server (config, ad, report and media endpoints), for local runs and tests.
 * Every answer is computed from the request and an inventory JSON file (see stubs/inventory.json).
 */
package com.vivo.mobilead.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class AdServerStub {
    private static final String NO_AD = "{\"code\":40218,\"msg\":\"没有广告，建议过一会儿重试\"}";
    private static final String[][] TOKEN_KEYS = {{"csjToken", "2"}, {"gdtToken", "3"}, {"ksToken", "4"}};

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject inventory;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    private AdServerStub(int port, JSONObject inventory) throws IOException {
        this.inventory = inventory;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AdServerStub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) serving the given inventory file. */
    public static AdServerStub start(int port, File inventoryFile) {
        try {
            JSONObject inv = new JSONObject(new String(Files.readAllBytes(inventoryFile.toPath()), StandardCharsets.UTF_8));
            AdServerStub stub = new AdServerStub(port, inv);
            stub.server.start();
            return stub;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start AdServerStub with " + inventoryFile, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Bodies of the POST /report requests received so far, in order. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File file = new File(args.length > 1 ? args[1] : "stubs/inventory.json");
        AdServerStub stub = start(port, file);
        System.out.println("AdServerStub listening on http://127.0.0.1:" + stub.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/config") && method.equals("GET")) {
                send(ex, 200, "application/json; charset=utf-8", config().toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ads") && method.equals("POST")) {
                send(ex, 200, "application/json; charset=utf-8", ads(readBody(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/report") && method.equals("POST")) {
                String body = readBody(ex);
                System.out.println("REPORT " + body);
                reports.add(body);
                send(ex, 200, "application/json; charset=utf-8", "{\"code\":0}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/") && method.equals("GET")) {
                media(ex, path.substring("/media/".length()));
            } else {
                sendError(ex, 404, "not found");
            }
        } catch (JSONException e) {
            sendError(ex, 400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        }
    }

    private JSONObject config() throws JSONException {
        JSONObject out = new JSONObject().put("code", 0)
                .put("videoPreload", inventory.optBoolean("videoPreload", false))
                .put("timeouts", inventory.optJSONObject("timeouts") != null ? inventory.getJSONObject("timeouts") : new JSONObject());
        JSONObject positions = new JSONObject();
        JSONObject inv = inventory.optJSONObject("positions");
        if (inv != null) {
            for (Iterator<String> it = inv.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONArray sources = inv.getJSONObject(id).optJSONArray("sources");
                positions.put(id, sources != null ? sources : new JSONArray());
            }
        }
        return out.put("positions", positions);
    }

    private String ads(String body) throws JSONException {
        JSONObject req = new JSONObject(body);
        String positionId = req.optString("positionId", "");
        String requestId = req.optString("requestId", "");
        int adCount = Math.max(1, req.optInt("adCount", 1));
        JSONObject positions = inventory.optJSONObject("positions");
        JSONObject pos = positions == null ? null : positions.optJSONObject(positionId);
        if (pos == null) {
            return NO_AD;
        }
        String base = "http://127.0.0.1:" + getPort();
        List<JSONObject> entries = new ArrayList<>();
        JSONArray stockAds = pos.optJSONArray("ads");
        synchronized (inventory) {
            for (int i = 0; stockAds != null && i < stockAds.length() && entries.size() < adCount; i++) {
                JSONObject ad = stockAds.getJSONObject(i);
                int stock = ad.optInt("stock", 0);
                if (stock <= 0) {
                    continue;
                }
                ad.put("stock", stock - 1);
                String adId = ad.getString("adId");
                JSONObject e = new JSONObject().put("adId", adId).put("sourceType", 1)
                        .put("token", requestId + "-" + adId)
                        .put("price", ad.optInt("price", 0))
                        .put("priceLevel", ad.optString("priceLevel", ""))
                        .put("materialId", ad.optString("materialId", ""))
                        .put("adType", ad.optInt("adType", 0))
                        .put("style", ad.optInt("style", 0))
                        .put("title", ad.optString("title", ""))
                        .put("description", ad.optString("description", ""))
                        .put("imageUrl", absolute(base, ad.optString("imageUrl", "")))
                        .put("adConfig", ad.optJSONObject("adConfig") != null ? new JSONObject(ad.getJSONObject("adConfig").toString()) : new JSONObject());
                String video = ad.optString("videoUrl", "");
                if (!video.isEmpty()) {
                    e.put("video", new JSONObject().put("videoUrl", absolute(base, video)));
                }
                entries.add(e);
            }
        }
        JSONObject tokens = req.optJSONObject("tokens");
        JSONObject prices = pos.optJSONObject("thirdPartyPrices");
        for (String[] key : TOKEN_KEYS) {
            String token = tokens == null ? "" : tokens.optString(key[0], "");
            if (token.isEmpty() || prices == null || !prices.has(key[1])) {
                continue;
            }
            int type = Integer.parseInt(key[1]);
            int price = prices.getInt(key[1]);
            entries.add(new JSONObject().put("adId", type + "-" + requestId).put("sourceType", type)
                    .put("token", requestId + "-" + type).put("price", price)
                    .put("bidInfo", new JSONObject().put("bidToken", token).put("price", price)));
        }
        if (entries.isEmpty()) {
            return NO_AD;
        }
        List<JSONObject> sorted = new ArrayList<>(entries);
        sorted.sort((a, b) -> {
            int c = Integer.compare(b.optInt("price"), a.optInt("price"));
            return c != 0 ? c : Boolean.compare(b.optInt("sourceType") == 1, a.optInt("sourceType") == 1);
        });
        LinkedHashSet<Integer> order = new LinkedHashSet<>();
        for (JSONObject e : sorted) {
            order.add(e.getInt("sourceType"));
        }
        JSONArray ads = new JSONArray();
        for (JSONObject e : entries) {
            if (e.getInt("sourceType") == 1) {
                e.put("showPriority", new JSONArray(order));
            }
            ads.put(e);
        }
        return new JSONObject().put("code", 0).put("msg", "").put("ads", ads).toString();
    }

    private static String absolute(String base, String url) {
        return url.startsWith("/media/") ? base + url : url;
    }

    private void media(HttpExchange ex, String name) throws IOException {
        if (name.endsWith(".png") && name.length() > 4) {
            int h = name.hashCode();
            Color color = new Color((h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
            BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else if (name.endsWith(".mp4") && name.length() > 4) {
            // Placeholder: an "ftyp" box header followed by the name; not a playable video.
            byte[] tag = name.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
            out.write(tag);
            send(ex, 200, "video/mp4", out.toByteArray());
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void sendError(HttpExchange ex, int status, String msg) throws IOException {
        String body = "{\"code\":" + status + ",\"msg\":" + JSONObject.quote(msg) + "}";
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
