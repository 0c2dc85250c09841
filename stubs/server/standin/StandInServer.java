package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's server, which can't be had here: its HTTP API (GET /api/public/?service=...,
 * answering {"ret":200,"data":{"code":..,"msg":..,"info":..}}) and its chat server (JSON lines on the
 * API's port + 1), both on 127.0.0.1. Users, tokens, coins, votes, lives, rooms, mutes and gifts are
 * kept in memory, loaded from the data file given at start. Gifts and forbidding a live are calls of
 * viewers' and admins' apps, which are not in this project: a test or a try makes them.
 */
public class StandInServer {
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    /** anchor id -> (sender id -> coins given) */
    private final Map<Integer, Map<Integer, Integer>> given = new HashMap<>();
    /** live room (the anchor's id) -> its audience */
    private final Map<Integer, List<JsonObject>> audience = new HashMap<>();
    /** live room -> its chat connections with their users */
    private final Map<Integer, Map<PrintWriter, JsonObject>> rooms = new HashMap<>();
    private HttpServer http;
    private ServerSocket chat;
    public final int port;

    public StandInServer(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("id").getAsInt(), user.getAsJsonObject());
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        while (true) {
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            try {
                chat = new ServerSocket(server.getAddress().getPort() + 1, 50, loopback);
                http = server;
                break;
            } catch (IOException e) {
                server.stop(0);
            }
        }
        port = http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        Thread acceptor = new Thread(this::accept);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? args[0] : "stubs/server/users.json");
        System.out.println("API on http://127.0.0.1:" + server.port + ", chat on port " + (server.port + 1));
    }

    public void stop() throws IOException {
        http.stop(0);
        chat.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        byte[] body = answer(query.getOrDefault("service", ""), query).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String answer(int code, String msg, Object info) {
        JsonObject content = new JsonObject();
        content.addProperty("code", code);
        content.addProperty("msg", msg);
        content.add("info", gson.toJsonTree(info));
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ret", 200);
        envelope.add("data", content);
        return envelope.toString();
    }

    private String ok(Object info) {
        return answer(0, "", info);
    }

    private static JsonObject field(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** A user as others may see it: without the token. */
    private static JsonObject pub(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("token");
        return copy;
    }

    private List<JsonObject> audience(int room) {
        return audience.computeIfAbsent(room, k -> new ArrayList<>());
    }

    /** Answers one call of the API. */
    public synchronized String answer(String service, Map<String, String> q) {
        int uid = number(q.get("uid"));
        JsonObject user = users.get(uid);
        JsonObject anchor = users.get(number(q.get(q.containsKey("touid") ? "touid" : "liveuid")));
        boolean authed = user != null && user.get("token").getAsString().equals(q.get("token"));
        switch (service) {
            case "User.isLogin":
                return ok(authed ? "0" : "700");
            case "App.getVersion":
                return ok(data.get("version"));
            case "Live.getList":
                JsonArray lives = new JsonArray();
                for (JsonObject live : users.values()) {
                    if (live.get("islive").getAsInt() == 1) {
                        lives.add(pub(live));
                    }
                }
                return ok(lives);
            case "Robot.chat":
                return field("chat", gson.toJsonTree("你说的是“" + q.get("text") + "”吗？")).toString();
            case "User.getHomePage":
                return anchor == null ? answer(1, "用户不存在", "") : ok(field("votestotal", anchor.get("votestotal")));
            case "Live.getUserList":
                List<JsonObject> list = audience(number(q.get("liveuid")));
                return ok(list.subList(Math.min(number(q.get("p")), list.size()), list.size()));
            case "Live.getLimit":
                int minLevel = data.get("minLevel").getAsInt();
                if (user == null) {
                    return answer(700, "请重新登录", "");
                }
                return user.get("level").getAsInt() < minLevel ? answer(1, "", "等级达到" + minLevel + "级才能开播") : ok("");
            case "Live.forbid":
                if (anchor != null) {
                    anchor.addProperty("islive", 0);
                    JsonObject forbid = field("type", gson.toJsonTree("forbid"));
                    forbid.addProperty("kind", 1);
                    broadcast(number(q.get("liveuid")), forbid);
                }
                return ok("");
        }
        if (!authed) {
            return answer(700, "登录状态失效，请重新登录", "");
        }
        switch (service) {
            case "User.getUserInfo":
                JsonObject info = user.deepCopy();
                JsonArray top = new JsonArray();
                given.getOrDefault(uid, new HashMap<>()).entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                        .limit(3).forEach(e -> top.add(pub(users.get(e.getKey()))));
                info.add("coinrecord3", top);
                return ok(info);
            case "User.getCoin":
                return ok(field("coin", user.get("coin")));
            case "User.getProfit":
                return ok(field("votes", user.get("votes")));
            case "Live.create":
                user.addProperty("islive", 1);
                user.addProperty("title", q.get("title"));
                List<JsonObject> room = audience(uid);
                room.clear();
                for (JsonObject robot : users.values()) {
                    if (robot.has("robot") && robot != user) {
                        room.add(pub(robot));
                    }
                }
                return ok(field("robot", gson.toJsonTree(room)));
            case "Live.close":
                user.addProperty("islive", 0);
                audience.remove(uid);
                return ok("");
            case "Live.checkMuted":
                return ok(data.getAsJsonArray("mutes").contains(gson.toJsonTree(uid + ":" + q.get("liveuid"))) ? "1" : "0");
            case "Live.sendDanmu":
                return transfer(user, anchor, data.get("danmuPrice").getAsInt()) ? ok("") : answer(1001, "余额不足", "");
            case "Gift.send":
                JsonElement price = data.getAsJsonObject("gifts").get(q.get("giftid"));
                int count = number(q.get("count"));
                if (price == null || count < 1) {
                    return answer(1, "礼物不存在", "");
                }
                if (!transfer(user, anchor, price.getAsInt() * count)) {
                    return answer(1001, "余额不足", "");
                }
                JsonObject gift = new JsonObject();
                gift.addProperty("uid", uid);
                gift.add("avatar", user.get("avatar"));
                gift.add("nicename", user.get("user_nicename"));
                gift.addProperty("giftid", q.get("giftid"));
                gift.addProperty("giftcount", count);
                gift.addProperty("totalcoin", price.getAsInt() * count);
                JsonObject line = pub(user);
                line.addProperty("content", "送出" + count + "个礼物" + q.get("giftid"));
                JsonObject message = field("gift", gift);
                message.addProperty("type", "gift");
                message.add("chat", line);
                broadcast(anchor.get("id").getAsInt(), message);
                return ok(gift);
        }
        return answer(404, "未知的服务 " + service, "");
    }

    private static void add(JsonObject user, String key, int amount) {
        user.addProperty(key, String.valueOf(user.get(key).getAsInt() + amount));
    }

    /** Moves coins from the sender to the anchor's votes; false when the sender's coins don't reach. */
    private boolean transfer(JsonObject sender, JsonObject anchor, int coins) {
        if (anchor == null || sender.get("coin").getAsInt() < coins) {
            return false;
        }
        add(sender, "coin", -coins);
        add(sender, "consumption", coins);
        add(anchor, "votes", coins);
        add(anchor, "votestotal", coins);
        given.computeIfAbsent(anchor.get("id").getAsInt(), k -> new HashMap<>()).merge(sender.get("id").getAsInt(), coins, Integer::sum);
        return true;
    }

    private void accept() {
        while (!chat.isClosed()) {
            try {
                Socket socket = chat.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException ignored) {
            }
        }
    }

    private void broadcast(int room, JsonObject message) {
        for (PrintWriter out : rooms.getOrDefault(room, new HashMap<>()).keySet()) {
            out.println(message);
        }
    }

    /** Tells the room about a user who joins or leaves, then the audience count. */
    private void announce(int room, String type, JsonObject user) {
        if (user.get("id").getAsInt() != room) {
            JsonObject event = field("user", user);
            event.addProperty("type", type);
            broadcast(room, event);
        }
        JsonObject count = field("count", gson.toJsonTree(audience(room).size()));
        count.addProperty("type", "count");
        broadcast(room, count);
    }

    /** One chat client: a join line first, then every line is relayed to the room, the sender too. */
    private void serve(Socket socket) {
        int room = -1;
        PrintWriter out = null;
        try (Socket client = socket) {
            out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                JsonObject message;
                try {
                    message = JsonParser.parseString(line).getAsJsonObject();
                    message.get("type").getAsString();
                } catch (RuntimeException e) {
                    out.println("{\"type\":\"error\"}");
                    continue;
                }
                synchronized (this) {
                    if (message.get("type").getAsString().equals("join")) {
                        room = message.get("room").getAsInt();
                        JsonObject user = message.getAsJsonObject("user");
                        rooms.computeIfAbsent(room, k -> new LinkedHashMap<>()).put(out, user);
                        if (user.get("id").getAsInt() != room) {
                            audience(room).add(user);
                        }
                        announce(room, "join", user);
                    } else if (room >= 0) {
                        broadcast(room, message);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        synchronized (this) {
            if (room >= 0) {
                JsonObject user = rooms.get(room).remove(out);
                audience(room).removeIf(member -> member.get("id").equals(user.get("id")));
                announce(room, "leave", user);
            }
        }
    }
}
