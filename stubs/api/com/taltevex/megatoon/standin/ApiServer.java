/*
 * Stand-in for the app's REST API server, which can't be had here: a small working server on
 * this machine that keeps its own state. Categories and videos come from stubs/seed.json; users,
 * tokens and contact messages live in memory until it stops.
 *
 * Alone: mvn -q test-compile exec:java. From tests: ApiServer.start() and ApiServer.stop().
 */
package com.taltevex.megatoon.standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer {
    public static final int PORT = 8737;
    static final int PAGE_SIZE = 6;
    static final long TOKEN_LIFETIME = 2 * 60 * 60;
    private static HttpServer server;
    private static ApiServer api;

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create();

    private final JsonArray categories;
    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** Each refresh token and the access token that it was issued with. */
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, User> facebookUsers = new HashMap<>();
    private final List<Map<String, String>> contactMessages = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    static class User {
        String userId;
        String username;
        String firstName;
        String lastName;
        String email;
        String password;
        String image = "";
        String gender;
        long birthDate;
    }

    ApiServer() throws IOException {
        try (Reader reader = new InputStreamReader(
                ApiServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            categories = seed.getAsJsonArray("categories");
            for (JsonElement video : seed.getAsJsonArray("videos")) {
                videos.add(video.getAsJsonObject());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API stand-in on http://localhost:" + PORT + "/ (Ctrl-C stops it)");
    }

    /**
     * Starts with the seed state, unless it is running already.
     */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        api = new ApiServer();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.handle(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * The API calls received so far, as "METHOD /path?query".
     */
    public static synchronized List<String> requests() {
        return new ArrayList<>(api.requests);
    }

    public static synchronized List<Map<String, String>> contactMessages() {
        return new ArrayList<>(api.contactMessages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange);
        try {
            synchronized (ApiServer.class) {
                if (path.startsWith("/v1/")) requests.add(method + " " + exchange.getRequestURI());
                route(exchange, method, path, params);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, envelope(0, e.toString(), null));
        }
    }

    private void route(HttpExchange exchange, String method, String path, Map<String, String> params) throws IOException {
        if (path.equals("/v1/categories")) {
            send(exchange, 200, envelope(1, "ok", categories));
        } else if (path.equals("/v1/videos")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject video : videos) {
                if (params.containsKey("category") && !params.get("category").equals(str(video, "category_id"))) continue;
                if (params.containsKey("q") && !str(video, "name").toLowerCase().contains(params.get("q").toLowerCase())) continue;
                if ("featured".equals(params.get("sort")) && !"1".equals(str(video, "featured"))) continue;
                list.add(video);
            }
            sendPage(exchange, sort(list, params.get("sort")), params);
        } else if (path.matches("/v1/videos/[^/]+/related")) {
            JsonObject video = video(path.split("/")[3]);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject other : videos) {
                if (video != null && other != video && str(other, "category_id").equals(str(video, "category_id"))) list.add(other);
            }
            sendPage(exchange, sort(list, "recent"), params);
        } else if (path.equals("/v1/videos/views") && method.equals("PUT")) {
            JsonObject video = video(params.get("video_id"));
            if (video == null) {
                send(exchange, 200, envelope(0, "No such video", null));
                return;
            }
            video.addProperty("view_count", String.valueOf(Long.parseLong(str(video, "view_count")) + 1));
            JsonObject data = new JsonObject();
            data.addProperty("video_id", str(video, "id"));
            data.addProperty("view_count", str(video, "view_count"));
            send(exchange, 200, envelope(1, "ok", data));
        } else if (path.equals("/v1/users") && method.equals("POST")) {
            register(exchange, params);
        } else if (path.equals("/v1/users/token") && method.equals("POST")) {
            token(exchange, params);
        } else if (path.equals("/v1/users/password") && method.equals("GET")) {
            String name = params.get("username");
            for (User user : users.values()) {
                if (user.username.equals(name) || user.email.equals(name)) {
                    send(exchange, 200, envelope(1, "The password was sent to " + user.email, null));
                    return;
                }
            }
            send(exchange, 200, envelope(0, "No account has this username or email", null));
        } else if (path.startsWith("/v1/users/")) {
            account(exchange, method, path, params);
        } else if (path.equals("/v1/contactus") && method.equals("POST")) {
            for (String field : new String[]{"name", "mail", "subject", "message"}) {
                if (isEmpty(params.get(field))) {
                    send(exchange, 200, envelope(0, "The " + field + " is missing", null));
                    return;
                }
            }
            contactMessages.add(params);
            send(exchange, 200, envelope(1, "Message received", null));
        } else if (path.equals("/privacy")) {
            sendBytes(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>Privacy policy</h1>"
                    + "<p>We keep your account details and favourites only to run the app.</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/img/")) {
            // A solid picture, its colour taken from the address.
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
            graphics.fillRect(0, 0, 160, 90);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            sendBytes(exchange, 200, "image/png", png.toByteArray());
        } else {
            send(exchange, 404, envelope(0, "Not found", null));
        }
    }

    private void register(HttpExchange exchange, Map<String, String> params) throws IOException {
        for (String field : new String[]{"first_name", "last_name", "username", "email", "password"}) {
            if (isEmpty(params.get(field))) {
                send(exchange, 200, envelope(0, "The " + field + " is missing", null));
                return;
            }
        }
        if (users.containsKey(params.get("username"))) {
            send(exchange, 200, envelope(0, "This username is already taken", null));
            return;
        }
        User user = newUser(params.get("username"), params.get("email"));
        user.firstName = params.get("first_name");
        user.lastName = params.get("last_name");
        user.password = params.get("password");
        send(exchange, 200, envelope(1, "Account created", session(user)));
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        User user;
        if (params.containsKey("fb_token")) {
            // A Facebook token seen before signs its account in; a new one gets a new account.
            user = facebookUsers.get(params.get("fb_token"));
            if (user == null) {
                String name = "fb" + (users.size() + 1);
                user = newUser(name, name + "@facebook.invalid");
                user.firstName = "Facebook";
                user.lastName = "User";
                facebookUsers.put(params.get("fb_token"), user);
            }
        } else if ("refresh_token".equals(params.get("grant_type"))) {
            // A refresh retires the access token that it replaces.
            String replaced = refreshTokens.remove(params.get("refresh_token"));
            user = replaced == null ? null : tokens.remove(replaced);
            if (user == null) {
                send(exchange, 200, envelope(0, "The refresh token is not valid", null));
                return;
            }
        } else {
            user = users.get(params.get("username"));
            if (user == null || user.password == null || !user.password.equals(params.get("password"))) {
                send(exchange, 200, envelope(0, "Wrong username or password", null));
                return;
            }
        }
        send(exchange, 200, envelope(1, "Signed in", session(user)));
    }

    private void account(HttpExchange exchange, String method, String path, Map<String, String> params) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        User user = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (user == null) {
            send(exchange, 401, envelope(0, "Sign in first", null));
        } else if (path.equals("/v1/users/profile") && method.equals("GET")) {
            send(exchange, 200, envelope(1, "ok", profile(user)));
        } else if (path.equals("/v1/users/profile") && method.equals("PUT")) {
            if (isEmpty(params.get("first_name")) || isEmpty(params.get("last_name"))) {
                send(exchange, 400, envelope(0, "The name is missing", null));
                return;
            }
            user.firstName = params.get("first_name");
            user.lastName = params.get("last_name");
            user.gender = params.get("gender");
            user.birthDate = Long.parseLong(params.get("birth_date"));
            send(exchange, 200, envelope(1, "Profile updated", profile(user)));
        } else if (path.equals("/v1/users/password") && method.equals("PUT")) {
            if (user.password == null || !user.password.equals(params.get("old_password")) || isEmpty(params.get("password"))) {
                send(exchange, 403, envelope(0, "The old password is wrong", null));
                return;
            }
            user.password = params.get("password");
            send(exchange, 200, envelope(1, "Password changed", null));
        } else {
            send(exchange, 404, envelope(0, "Not found", null));
        }
    }

    private User newUser(String username, String email) {
        User user = new User();
        user.userId = String.valueOf(users.size() + 1);
        user.username = username;
        user.email = email;
        users.put(username, user);
        return user;
    }

    private JsonObject session(User user) {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.put(token, user);
        refreshTokens.put(refreshToken, token);
        JsonObject session = GSON.toJsonTree(user).getAsJsonObject();
        session.remove("password");
        session.addProperty("token", token);
        session.addProperty("token_expires_in", TOKEN_LIFETIME);
        session.addProperty("token_expires", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME);
        session.addProperty("refresh_token", refreshToken);
        return session;
    }

    private JsonObject profile(User user) {
        JsonObject profile = GSON.toJsonTree(user).getAsJsonObject();
        profile.remove("password");
        return profile;
    }

    private JsonObject video(String id) {
        for (JsonObject video : videos) {
            if (str(video, "id").equals(id)) return video;
        }
        return null;
    }

    private static List<JsonObject> sort(List<JsonObject> list, String sortBy) {
        if ("top_viewed".equals(sortBy)) {
            list.sort(Comparator.comparingLong((JsonObject video) -> Long.parseLong(str(video, "view_count"))).reversed());
        } else {
            list.sort(Comparator.comparing((JsonObject video) -> str(video, "date_time")).reversed());
        }
        return list;
    }

    private void sendPage(HttpExchange exchange, List<JsonObject> list, Map<String, String> params) throws IOException {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int pages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            data.add(list.get(i));
        }
        JsonObject answer = envelope(1, "ok", data);
        answer.getAsJsonObject("metadata").addProperty("pages", pages);
        send(exchange, 200, answer);
    }

    private static String str(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JsonObject envelope(int success, String message, Object data) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("success", success);
        metadata.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("metadata", metadata);
        answer.add("data", GSON.toJsonTree(data));
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        sendBytes(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The query parameters and the form-encoded body together.
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        for (String part : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
