// Stand-in for the app's server: the proxy under https://www.app.example/mobile/proxy/2.2.4/ that
// ZaldatiaRequest and the info screens post to. A small working replacement on loopback (JDK HTTP
// server + Jackson): one <script>.php per ZaldatiaRequest call, form posts "ts=<seconds>&...",
// JSON answers in the shapes of the app's Y* classes, computed from seed.json and from what the
// clients sent (kept in memory). Strings in seed.json that start with "~/" are answered with this
// server's base URL in place of "~/". Every path under img/ answers a plain placeholder PNG.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Scripts (form fields besides ts; userId+token authenticate):
 * getConfig, getPromotionList, getLookbookFeed; getRewards(offset, lat, lon);
 * getLocationList(offset, limit, lat, lon, userId); getUserDataForLogin(email, password);
 * getUserDataForRegisterData(email, password, invitationCode, newsletter);
 * getUserDataForFacebookLogin(email, password, firstName, lastName, gender, fbUserId, fbAccessToken,
 * fbExpirationDate, newsletter, invitationCode); getUserDataForMigrationLogin(userId, token);
 * saveUserData(userId, token, email, password, firstName, lastName, street, streetNumber, zip, city,
 * country, birthday, gender, phoneNumber, newsletter, notifications); handlePasswortForgot(email);
 * getActivities(userId, token, offset); getActivitySummary(userId, token);
 * getNextOnlineLocation(userId, token, lat, lon, accuracy);
 * redeemReward(userId, token, rewardId, rewardName, lat, lon, pickupLocationId);
 * redeemVoucher(userId, token, voucherId, lat, lon, accuracy);
 * uploadReceipt(partnerId, locationId, userId, token, lat, lon, accuracy, receipt);
 * mailFeedback(userId, token, email, subject, message, osVersion);
 * updatePushNotificationToken(userId, token, pushToken); sendBeaconBatteryPercent(beaconId, percent);
 * transferOfflineActivity(userId, token, type, partnerId, locationId, beaconId, productId, productEan,
 * lookbookId, provider, zaldatia, rssi, lat, lon, accuracy, activityTs); getInfoContent(id) answers HTML.
 */
public class ZaldatiaServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final List<String> CHECKIN = Arrays.asList("checkin", "checkinQR");
    private static final List<String> INTERN = Arrays.asList("startbonus", "dailybonus", "gift", "friendbonus");
    private static final String[] USER_TEXT = {"firstName", "lastName", "street", "streetNumber", "zip", "city",
            "phoneNumber", "birthday", "gender"};

    private final JsonNode seed;
    private final HttpServer http;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    // state kept from what the clients sent
    private final Map<Integer, ObjectNode> users = new LinkedHashMap<Integer, ObjectNode>();
    private final Map<Integer, List<ObjectNode>> activities = new HashMap<Integer, List<ObjectNode>>();
    private final Set<String> usedVouchers = new HashSet<String>();
    private final List<ObjectNode> receipts = new ArrayList<ObjectNode>();
    private final List<ObjectNode> feedback = new ArrayList<ObjectNode>();
    private final List<String> passwordResets = new ArrayList<String>();
    private final Map<Integer, String> pushTokens = new HashMap<Integer, String>();
    private final Map<Integer, Integer> batteryPercent = new HashMap<Integer, Integer>();
    private int nextUserId = 1001, nextActivityId = 1, nextReceiptId = 1;

    public static void main(String[] args) throws Exception {
        ZaldatiaServer server = start(Integer.getInteger("zaldatia.server.port", 8089));
        System.out.println("Stand-in server at " + server.getBaseUrl()
                + " (point the app at it with -Dzaldatia.server.url=" + server.getBaseUrl() + ")");
        Thread.currentThread().join(); // serves until the process is stopped
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the data of seed.json. */
    public static ZaldatiaServer start(int port) throws IOException {
        return new ZaldatiaServer(port);
    }

    private ZaldatiaServer(int port) throws IOException {
        seed = loadSeed();
        for (JsonNode u : seed.path("users")) {
            newUser(u.path("email").asText(), u.path("password").asText(), "Zaldatia").setAll((ObjectNode) u);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        // started from a daemon thread, its dispatcher is a daemon too: a test JVM ends without stop()
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                http.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** seed.json: the file the property zaldatia.server.seed names, stubs/server/seed.json, or server/seed.json on the class path */
    private static JsonNode loadSeed() throws IOException {
        File file = new File(System.getProperty("zaldatia.server.seed", "stubs/server/seed.json"));
        if (file.isFile())
            return JSON.readTree(file);
        InputStream in = ZaldatiaServer.class.getResourceAsStream("/server/seed.json");
        if (in == null)
            throw new IOException("seed.json not found: " + file.getAbsolutePath());
        try {
            return JSON.readTree(in);
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String script = path.substring(path.lastIndexOf('/') + 1);
            if (path.contains("/img/")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (!script.endsWith(".php")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> p = params(ex);
                if (script.equals("getInfoContent.php")) {
                    JsonNode page = seed.path("infoPages").get(p.containsKey("id") ? p.get("id") : "");
                    String html = "<html><head><meta charset=\"utf-8\"></head><body>"
                            + (page != null ? page.asText() : "<p>Seite nicht gefunden.</p>") + "</body></html>";
                    send(ex, page != null ? 200 : 404, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonNode answer;
                synchronized (this) {
                    answer = answer(script.substring(0, script.length() - 4), p);
                }
                if (answer == null)
                    send(ex, 404, "text/plain", "unknown script".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsString(answer).replace("\"~/", "\"" + baseUrl).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** the query and the form body, URL-decoded */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            body.write(buf, 0, n);
        Map<String, String> p = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String s : new String[]{query, new String(body.toByteArray(), StandardCharsets.UTF_8)}) {
            if (s == null || s.isEmpty())
                continue;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** a 48x48 PNG in one colour picked by the path */
    private static byte[] png(int hash) throws IOException {
        int[] palette = {0x2E7D32, 0x1565C0, 0xC62828, 0xEF6C00, 0x6A1B9A, 0x00838F, 0x5D4037, 0xAD1457};
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(palette[(hash & 0x7fffffff) % palette.length]));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- scripts

    private JsonNode answer(String script, Map<String, String> p) {
        switch (script) {
            case "getConfig":
                ObjectNode config = seed.path("config").deepCopy();
                config.put("startBonusText", Base64.getEncoder().encodeToString(
                        config.path("startBonusText").asText().getBytes(StandardCharsets.UTF_8)));
                return config.put("errorMessage", 0);
            case "getPromotionList":
                return seed.path("promotions");
            case "getLookbookFeed":
                return seed.path("lookbookFeed");
            case "getRewards":
                return rewards(p);
            case "getLocationList":
                return locationList(p);
            case "getUserDataForLogin":
                return login(p);
            case "getUserDataForRegisterData":
                return register(p);
            case "getUserDataForFacebookLogin":
                return facebookLogin(p);
            case "getUserDataForMigrationLogin":
                ObjectNode migrated = auth(p);
                return migrated != null ? userAnswer(migrated, 0, 0) : error(1);
            case "saveUserData":
                return saveUserData(p);
            case "handlePasswortForgot":
                if (userByEmail(p.get("email")) == null)
                    return error(2);
                passwordResets.add(p.get("email"));
                return error(0);
            case "getActivities":
                return activities(p);
            case "getActivitySummary":
                ObjectNode user = auth(p);
                return user != null ? summary(user) : error(1);
            case "getNextOnlineLocation":
                return nextOnlineLocation(p);
            case "redeemReward":
                return redeemReward(p);
            case "redeemVoucher":
                return redeemVoucher(p);
            case "uploadReceipt":
                return uploadReceipt(p);
            case "mailFeedback":
                return mailFeedback(p);
            case "updatePushNotificationToken":
                ObjectNode pushUser = auth(p);
                if (pushUser == null || text(p, "pushToken").isEmpty())
                    return error(1);
                pushTokens.put(pushUser.get("userId").asInt(), p.get("pushToken"));
                return error(0);
            case "sendBeaconBatteryPercent":
                if (beacon(num(p, "beaconId", -1)) == null)
                    return error(1);
                batteryPercent.put(num(p, "beaconId", -1), num(p, "percent", -1));
                return error(0);
            case "transferOfflineActivity":
                return transferOfflineActivity(p);
            default:
                return null;
        }
    }

    private JsonNode rewards(Map<String, String> p) {
        ArrayNode list = JSON.createArrayNode();
        int offset = num(p, "offset", 0);
        for (JsonNode r : seed.path("rewards")) {
            if (offset-- > 0)
                continue;
            ObjectNode reward = r.deepCopy();
            reward.remove("pickupLocationIds");
            List<JsonNode> shops = new ArrayList<JsonNode>();
            for (JsonNode id : r.path("pickupLocationIds"))
                shops.add(location(id.asInt()));
            sortByDistance(shops, p);
            ArrayNode locations = reward.putArray("locations");
            for (JsonNode shop : shops) {
                ObjectNode pl = locations.addObject();
                for (String f : new String[]{"locationId", "partnerId", "locationName", "street", "zip", "city",
                        "additionalText", "shopHours", "logoIndex"})
                    pl.set(f, shop.get(f));
            }
            list.add(reward);
        }
        return list;
    }

    private JsonNode locationList(Map<String, String> p) {
        List<JsonNode> shops = new ArrayList<JsonNode>();
        for (JsonNode l : seed.path("locations"))
            shops.add(l);
        sortByDistance(shops, p);
        int from = Math.min(num(p, "offset", 0), shops.size());
        int to = Math.min(shops.size(), from + num(p, "limit", 100));
        ObjectNode data = JSON.createObjectNode();
        data.putArray("locations").addAll(shops.subList(from, to));
        data.putArray("inactiveLocationIds");
        return data;
    }

    /** nearest first from lat/lon; shops without coordinates last */
    private static void sortByDistance(List<JsonNode> shops, Map<String, String> p) {
        final double lat, lon;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lon = Double.parseDouble(p.get("lon"));
        } catch (Exception e) {
            return;
        }
        Collections.sort(shops, new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                return Double.compare(distance(a, lat, lon), distance(b, lat, lon));
            }
        });
    }

    private static double distance(JsonNode shop, double lat, double lon) {
        try {
            double la = Math.toRadians(Double.parseDouble(shop.path("latitude").asText()));
            double lo = Math.toRadians(Double.parseDouble(shop.path("longitude").asText()));
            double dLat = la - Math.toRadians(lat), dLon = lo - Math.toRadians(lon);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    // ---------------------------------------------------------------- users

    private ObjectNode newUser(String email, String password, String loginType) {
        int id = nextUserId++;
        ObjectNode u = JSON.createObjectNode();
        u.put("userId", id).put("email", email).put("token", token()).put("loginType", loginType);
        for (String f : USER_TEXT)
            u.put(f, "");
        u.put("country", "DE").put("invitationCode", "Z" + id + token().substring(0, 4).toUpperCase());
        u.put("notificationEnabled", 1).put("newsletterEnabled", 0).put("emailVerified", 0).put("admin", 0);
        u.put("favoriteRewardId", 0).put("password", password).put("fbUserId", "");
        users.put(id, u);
        activities.put(id, new ArrayList<ObjectNode>());
        return u;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** the user's public fields plus errorMessage and zaldatia (the start bonus just given) */
    private static ObjectNode userAnswer(ObjectNode user, int errorMessage, int zaldatia) {
        ObjectNode a = user.deepCopy();
        a.remove("password");
        a.remove("fbUserId");
        return a.put("zaldatia", zaldatia).put("errorMessage", errorMessage);
    }

    private ObjectNode userByEmail(String email) {
        for (ObjectNode u : users.values())
            if (email != null && u.get("email").asText().equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    /** the user whose userId and token were sent, else null */
    private ObjectNode auth(Map<String, String> p) {
        ObjectNode u = users.get(num(p, "userId", -1));
        return u != null && u.get("token").asText().equals(p.get("token")) ? u : null;
    }

    private JsonNode login(Map<String, String> p) {
        ObjectNode u = userByEmail(p.get("email"));
        if (u == null || !u.get("password").asText().equals(p.get("password")))
            return error(1);
        return userAnswer(u, 0, 0);
    }

    /** 0 registered, 1 invalid input, 2 e-mail exists, 4 e-mail domain blacklisted */
    private JsonNode register(Map<String, String> p) {
        String email = text(p, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || text(p, "password").isEmpty())
            return error(1);
        if (userByEmail(email) != null)
            return error(2);
        for (JsonNode domain : seed.path("blacklistedDomains"))
            if (email.toLowerCase().endsWith("@" + domain.asText()))
                return error(4);
        ObjectNode u = newUser(email, p.get("password"), "Zaldatia");
        u.put("newsletterEnabled", num(p, "newsletter", 0));
        return userAnswer(u, 0, welcome(u, p.get("invitationCode")));
    }

    /** 0 new account, 99 existing account logged in, 1 invalid */
    private JsonNode facebookLogin(Map<String, String> p) {
        String fbUserId = text(p, "fbUserId");
        if (fbUserId.isEmpty() || text(p, "email").isEmpty())
            return error(1);
        ObjectNode u = null;
        for (ObjectNode x : users.values())
            if (x.get("fbUserId").asText().equals(fbUserId))
                u = x;
        if (u == null)
            u = userByEmail(p.get("email"));
        if (u != null) {
            u.put("fbUserId", fbUserId);
            return userAnswer(u, 99, 0);
        }
        u = newUser(p.get("email").trim(), text(p, "password"), "Facebook");
        u.put("fbUserId", fbUserId).put("firstName", text(p, "firstName")).put("lastName", text(p, "lastName"));
        u.put("gender", text(p, "gender")).put("newsletterEnabled", num(p, "newsletter", 0)).put("emailVerified", 1);
        return userAnswer(u, 0, welcome(u, p.get("invitationCode")));
    }

    /** start bonus for a new user, friend bonus for the one whose invitation code was given */
    private int welcome(ObjectNode u, String invitationCode) {
        int bonus = seed.path("config").path("startBonus").asInt();
        addActivity(u, "startbonus", bonus, now());
        if (invitationCode != null && !invitationCode.trim().isEmpty()) {
            for (ObjectNode inviter : users.values())
                if (inviter != u && inviter.get("invitationCode").asText().equalsIgnoreCase(invitationCode.trim()))
                    addActivity(inviter, "friendbonus", seed.path("config").path("friendInviteZaldatia").asInt(), now());
        }
        return bonus;
    }

    /** 0 saved, 1 not authorised, 3 e-mail used by another account; email/password absent = unchanged */
    private JsonNode saveUserData(Map<String, String> p) {
        ObjectNode u = auth(p);
        if (u == null)
            return error(1);
        String email = p.get("email");
        if (email != null && !email.trim().isEmpty()) {
            ObjectNode other = userByEmail(email);
            if (other != null && other != u)
                return error(3);
            u.put("email", email.trim());
        }
        if (p.get("password") != null && !p.get("password").isEmpty())
            u.put("password", p.get("password"));
        for (String f : USER_TEXT)
            if (p.containsKey(f))
                u.put(f, p.get(f));
        if (p.containsKey("country"))
            u.put("country", p.get("country"));
        u.put("newsletterEnabled", num(p, "newsletter", u.get("newsletterEnabled").asInt()));
        u.put("notificationEnabled", num(p, "notifications", u.get("notificationEnabled").asInt()));
        return userAnswer(u, 0, 0);
    }

    // ---------------------------------------------------------------- activities and points

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private ObjectNode addActivity(ObjectNode user, String type, int zaldatia, int timestamp) {
        ObjectNode a = JSON.createObjectNode();
        a.put("activityId", nextActivityId++).put("activityType", type);
        a.put("locationName", "").put("locationId", -1).put("partnerId", -1).put("productId", -1).put("productName", "");
        a.put("logoIndex", 0).put("receiptId", 0).put("rewardId", 0).put("rewardName", "").put("imageUrl", "");
        a.put("zaldatia", zaldatia).put("timestamp", timestamp).put("hold", 0);
        a.put("lookbookId", -1).put("lookbookTitle", "").put("provider", "");
        activities.get(user.get("userId").asInt()).add(a);
        return a;
    }

    private JsonNode activities(Map<String, String> p) {
        ObjectNode u = auth(p);
        if (u == null)
            return error(1);
        List<ObjectNode> list = new ArrayList<ObjectNode>(activities.get(u.get("userId").asInt()));
        Collections.sort(list, new Comparator<ObjectNode>() {
            @Override
            public int compare(ObjectNode a, ObjectNode b) { // newest first
                int t = Integer.compare(b.get("timestamp").asInt(), a.get("timestamp").asInt());
                return t != 0 ? t : Integer.compare(b.get("activityId").asInt(), a.get("activityId").asInt());
            }
        });
        ObjectNode data = JSON.createObjectNode();
        ArrayNode array = data.putArray("activities");
        for (int i = Math.max(0, num(p, "offset", 0)); i < list.size(); i++)
            array.add(list.get(i));
        data.set("activitySummary", summary(u));
        return data.put("errorMessage", 0);
    }

    /** computed from the user's activities: rewards are cashed points, held points count in currentZaldatia */
    private ObjectNode summary(ObjectNode user) {
        int current = 0, intern = 0, checkins = 0, scans = 0, bons = 0, recommendations = 0, cashed = 0, hold = 0;
        for (ObjectNode a : activities.get(user.get("userId").asInt())) {
            String type = a.get("activityType").asText();
            int z = a.get("zaldatia").asInt();
            if (type.equals("reward")) {
                cashed += z;
                continue;
            }
            current += z;
            hold += a.get("hold").asInt() == 1 ? z : 0;
            intern += INTERN.contains(type) ? z : 0;
            checkins += CHECKIN.contains(type) ? 1 : 0;
            scans += type.equals("productscan") ? 1 : 0;
            bons += type.equals("receipt") ? 1 : 0;
            recommendations += type.equals("friendbonus") ? 1 : 0;
        }
        ObjectNode s = JSON.createObjectNode();
        s.put("currentZaldatia", current).put("currentZaldatiaIntern", intern).put("currentCheckins", checkins);
        s.put("currentProductScans", scans).put("currentBon", bons).put("currentRecommendation", recommendations);
        s.put("currentBonusCashed", cashed).put("currentZaldatiaOnHold", hold);
        return s.put("emailVerified", user.get("emailVerified").asInt()).put("errorMessage", 0);
    }

    /** 0 redeemed, 1 not authorised or unknown reward, 5 not a pickup shop of the reward, 6 only points on hold would cover it, 2 too few points */
    private JsonNode redeemReward(Map<String, String> p) {
        ObjectNode u = auth(p);
        JsonNode reward = find(seed.path("rewards"), "rewardId", num(p, "rewardId", -1));
        if (u == null || reward == null)
            return error(1);
        int shopId = num(p, "pickupLocationId", -1);
        if (reward.path("pickUp").asInt() == 1 && find(reward.path("pickupLocationIds"), null, shopId) == null)
            return error(5);
        ObjectNode s = summary(u);
        int available = s.get("currentZaldatia").asInt() - s.get("currentBonusCashed").asInt() - s.get("currentZaldatiaOnHold").asInt();
        int cost = reward.path("zaldatiaForReward").asInt();
        if (available < cost)
            return error(available + s.get("currentZaldatiaOnHold").asInt() >= cost ? 6 : 2);
        ObjectNode a = addActivity(u, "reward", cost, now());
        a.put("rewardId", reward.get("rewardId").asInt()).put("rewardName", reward.path("rewardName").asText());
        a.put("imageUrl", reward.path("imagePath").asText());
        JsonNode shop = location(shopId);
        if (shop != null)
            setShop(a, shop);
        return error(0);
    }

    /** 0 redeemed, 1 not authorised, 3 already used by this user, 4 unknown voucher */
    private JsonNode redeemVoucher(Map<String, String> p) {
        ObjectNode u = auth(p);
        if (u == null)
            return error(1);
        JsonNode voucher = find(seed.path("vouchers"), "voucherId", num(p, "voucherId", -1));
        if (voucher == null)
            return error(4);
        if (!usedVouchers.add(u.get("userId").asInt() + ":" + voucher.get("voucherId").asInt()))
            return error(3);
        ObjectNode a = addActivity(u, "voucher", voucher.path("zaldatia").asInt(), now());
        a.put("hold", voucher.path("hold").asInt());
        ObjectNode answer = JSON.createObjectNode();
        answer.put("activityId", a.get("activityId").asInt()).put("zaldatia", a.get("zaldatia").asInt());
        return answer.put("hold", a.get("hold").asInt()).put("errorMessage", 0);
    }

    /** 0 stored (its points are on hold), 1 not authorised, unknown shop or no image, 3 already one today at that shop */
    private JsonNode uploadReceipt(Map<String, String> p) {
        ObjectNode u = auth(p);
        JsonNode shop = location(num(p, "locationId", -1));
        if (u == null || shop == null || shop.path("receiptUpload").asInt() != 1)
            return error(1);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(text(p, "receipt"));
        } catch (IllegalArgumentException e) {
            return error(1);
        }
        if (image.length == 0)
            return error(1);
        if (doneWithin(u, Collections.singletonList("receipt"), "locationId", shop.get("locationId").asInt(), 1, now()))
            return error(3);
        int receiptId = nextReceiptId++;
        ObjectNode receipt = JSON.createObjectNode();
        receipt.put("receiptId", receiptId).put("userId", u.get("userId").asInt()).put("locationId", shop.get("locationId").asInt());
        receipts.add(receipt.put("bytes", image.length).put("timestamp", now()));
        ObjectNode a = addActivity(u, "receipt", seed.path("receiptZaldatia").asInt(), now());
        setShop(a, shop);
        a.put("receiptId", receiptId).put("hold", 1);
        return JSON.createObjectNode().put("receiptId", receiptId).put("errorMessage", 0);
    }

    /** 0 sent, 1 no e-mail or message, or a logged-in sender whose token does not match */
    private JsonNode mailFeedback(Map<String, String> p) {
        if (num(p, "userId", 0) > 0 && auth(p) == null)
            return error(1);
        if (text(p, "email").trim().isEmpty() || text(p, "message").trim().isEmpty())
            return error(1);
        ObjectNode mail = JSON.createObjectNode();
        for (String f : new String[]{"userId", "email", "subject", "message", "osVersion"})
            mail.put(f, text(p, f));
        feedback.add(mail.put("timestamp", now()));
        return error(0);
    }

    /** the first online location the user has not visited; errorMessage 1 when none is left */
    private JsonNode nextOnlineLocation(Map<String, String> p) {
        ObjectNode u = auth(p);
        if (u == null && num(p, "userId", 0) > 0)
            return error(1);
        for (JsonNode ol : seed.path("onlineLocations")) {
            if (u == null || !doneWithin(u, Collections.singletonList("onlinelocationvisit"), "locationId",
                    ol.get("locationId").asInt(), Integer.MAX_VALUE, now()))
                return ((ObjectNode) ol.deepCopy()).put("errorMessage", 0);
        }
        return error(1);
    }

    /**
     * A queued offline activity. 0 with its points (zaldatiaForCheckIn for check-ins, zaldatiaForProductScan
     * for scans, zaldatia otherwise); 1 not authorised or unknown shop, product, lookbook or type; 2 already
     * done as often as allowed; 3 a beacon or EAN that does not belong to it.
     */
    private JsonNode transferOfflineActivity(Map<String, String> p) {
        ObjectNode u = auth(p);
        if (u == null)
            return error(1);
        String type = text(p, "type");
        int ts = num(p, "activityTs", now());
        JsonNode shop = location(num(p, "locationId", -1));
        int points;
        String pointsField = "zaldatia";
        ObjectNode a;
        if (CHECKIN.contains(type)) {
            if (shop == null)
                return error(1);
            int beaconId = num(p, "beaconId", 0);
            if (beaconId > 0 && find(shop.path("beaconList"), "beaconId", beaconId) == null)
                return error(3);
            if (doneWithin(u, CHECKIN, "locationId", shop.get("locationId").asInt(), shop.path("checkinFrequence").asInt(), ts))
                return error(2);
            points = shop.path("zaldatiaForCheckIn").asInt() + campaignBonus(shop, ts);
            pointsField = "zaldatiaForCheckIn";
            a = addActivity(u, type, points, ts);
            setShop(a, shop);
        } else if (type.equals("productscan")) {
            JsonNode product = shop == null ? null : find(shop.path("productList"), "productId", num(p, "productId", -1));
            if (product == null)
                return error(1);
            String ean = text(p, "productEan");
            if (!ean.isEmpty() && !ean.equals("qr") && !product.path("productEans").asText().contains(ean))
                return error(3);
            if (doneWithin(u, Collections.singletonList(type), "productId", product.get("productId").asInt(), product.path("scanFrequency").asInt(), ts))
                return error(2);
            points = product.path("zaldatiaForScan").asInt();
            pointsField = "zaldatiaForProductScan";
            a = addActivity(u, type, points, ts);
            setShop(a, shop);
            a.put("productId", product.get("productId").asInt()).put("productName", product.path("productName").asText());
        } else if (type.equals("lookbookview")) {
            JsonNode lookbook = find(seed.path("lookbookFeed"), "lookbookId", num(p, "lookbookId", -1));
            for (JsonNode l : seed.path("locations"))
                if (lookbook == null)
                    lookbook = find(l.path("lookbookList"), "lookbookId", num(p, "lookbookId", -1));
            if (lookbook == null)
                return error(1);
            if (doneWithin(u, Collections.singletonList(type), "lookbookId", lookbook.get("lookbookId").asInt(), lookbook.path("lookFrequency").asInt() + 1, ts))
                return error(2);
            points = lookbook.path("zaldatiaForLookbook").asInt();
            a = addActivity(u, type, points, ts);
            if (shop != null)
                setShop(a, shop);
            a.put("partnerId", lookbook.path("partnerId").asInt());
            a.put("lookbookId", lookbook.get("lookbookId").asInt()).put("lookbookTitle", lookbook.path("lookbookTitle").asText());
        } else if (type.equals("onlinelocationvisit")) {
            JsonNode ol = find(seed.path("onlineLocations"), "locationId", num(p, "locationId", -1));
            if (ol == null)
                return error(1);
            if (doneWithin(u, Collections.singletonList(type), "locationId", ol.get("locationId").asInt(), Integer.MAX_VALUE, ts))
                return error(2);
            points = ol.path("zaldatiaForVisit").asInt();
            a = addActivity(u, type, points, ts);
            setShop(a, ol);
        } else {
            return error(1);
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.put("activityId", a.get("activityId").asInt()).put("zaldatiaForCheckIn", 0).put("zaldatiaForProductScan", 0);
        answer.put("zaldatia", points).put(pointsField, points);
        return answer.put("hold", 0).put("errorMessage", 0);
    }

    /** the bonus of the shop's campaign on the weekday (0 = Sunday) and time of ts */
    private static int campaignBonus(JsonNode shop, int ts) {
        ZonedDateTime t = Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault());
        String time = String.format("%02d:%02d", t.getHour(), t.getMinute());
        for (JsonNode c : shop.path("campaignList")) {
            if (c.path("weekday").asInt() == t.getDayOfWeek().getValue() % 7
                    && time.compareTo(c.path("begin").asText()) >= 0 && time.compareTo(c.path("end").asText()) <= 0)
                return c.path("zaldatiaForCampaignDay").asInt();
        }
        return 0;
    }

    /** true when the user has an activity of these types with key == id on one of the `days` days up to ts's day */
    private boolean doneWithin(ObjectNode user, List<String> types, String key, int id, int days, int ts) {
        long day = day(ts);
        for (ObjectNode a : activities.get(user.get("userId").asInt())) {
            if (types.contains(a.get("activityType").asText()) && a.get(key).asInt() == id) {
                long diff = day - day(a.get("timestamp").asInt());
                if (diff >= 0 && diff < days)
                    return true;
            }
        }
        return false;
    }

    private static long day(int ts) {
        return Instant.ofEpochSecond(ts).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    private static void setShop(ObjectNode a, JsonNode shop) {
        a.put("locationId", shop.path("locationId").asInt()).put("partnerId", shop.path("partnerId").asInt());
        a.put("locationName", shop.path("locationName").asText()).put("logoIndex", shop.path("logoIndex").asInt());
    }

    // ---------------------------------------------------------------- seed look-ups and form values

    private JsonNode location(int id) {
        return find(seed.path("locations"), "locationId", id);
    }

    private JsonNode beacon(int id) {
        for (JsonNode l : seed.path("locations")) {
            JsonNode b = find(l.path("beaconList"), "beaconId", id);
            if (b != null)
                return b;
        }
        return null;
    }

    /** the element of the array whose key (or, with a null key, whose value) is id */
    private static JsonNode find(JsonNode array, String key, int id) {
        for (JsonNode e : array)
            if ((key == null ? e : e.path(key)).asInt(Integer.MIN_VALUE) == id)
                return e;
        return null;
    }

    private static ObjectNode error(int code) {
        return JSON.createObjectNode().put("errorMessage", code);
    }

    private static String text(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }
}
