package com.valrera.android.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server, which can't be had here: a JDK HTTP server on a free loopback
 * port that speaks the SDK's protocol (a JSON POST to serverUrl + action, a reply of
 * {"code","msg","data"}). It keeps one user's balance and the packets it has shown and paid out;
 * the config it serves comes from the public fields, which a test may change.
 */
public class GameServer {
    public float[] achiveTaskReward = {0.3f, 0.5f, 1f};
    public int fullvideo = 2;
    public int playTime = 15;
    /** The init config's rules, as JSON lists. */
    public String forceCfgs = "[{\"times\":[3,-1],\"rate\":[2,3]}]";
    public String combineRules = "[{\"times\":[0,0],\"rate\":2},{\"times\":[1,-1],\"rate\":3}]";
    public boolean forecast = true;
    public boolean coopChannel;
    public boolean attr;
    public int wsLimit = 5;
    /** The first level packets that carry antiTag 1 and huanChongStatus true. */
    public int antiTagFromGate = 20;
    public int huanChongFromGate = 20;

    private final Gson gson = new Gson();
    private final Map<String, Double> shown = new HashMap<>();
    private final Set<String> claimed = new HashSet<>();
    private double balance;
    private int specialGateCount;
    private HttpServer server;

    public GameServer() {
        this(0);
    }

    public GameServer(double balance) {
        this.balance = balance;
    }

    /**
     * Starts the server and returns its URL, ending in '/'.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> params;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), "UTF-8")) {
            params = gson.fromJson(reader, Map.class);
        }
        Map<String, Object> reply = answer(exchange.getRequestURI().getPath().substring(1), params);
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = gson.toJson(reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String action, Map<String, Object> params) {
        Map<String, Object> data = new HashMap<>();
        switch (action) {
            case "base/tv/config/v4":
                data.put("achiveTaskReward", achiveTaskReward);
                data.put("fullvideo", fullvideo);
                data.put("playTime", playTime);
                break;
            case "base/init/config":
                data.put("forceCfgs", JsonParser.parseString(forceCfgs));
                data.put("combineRules", JsonParser.parseString(combineRules));
                data.put("forecast", forecast);
                data.put("wsLimit", wsLimit);
                data.put("coopChannel", coopChannel);
                data.put("attr", attr);
                break;
            case "xigua/gate/reportV1":
                int gate = number(params, "gateNumber");
                data.put("amount", show("gate:" + gate, 5.0 / gate));
                data.put("antiTag", gate >= antiTagFromGate ? 1 : 0);
                data.put("level", gate / 10 + 1);
                data.put("nextLevelTitleCount", 10 - gate % 10);
                data.put("huanChongStatus", gate >= huanChongFromGate);
                break;
            case "xigua/redpack/info/show/v1":
                int type = number(params, "redPackType");
                data.put("amount", show("type:" + type, 0.1 * type));
                break;
            case "xigua/redpack/task/show":
                int task = number(params, "taskId");
                if (task < 0 || task >= achiveTaskReward.length) {
                    return reply(1, "no such task", null);
                }
                data.put("amount", show("task:" + task, achiveTaskReward[task]));
                break;
            case "xigua/gate/rewardV1":
                return claim("gate:" + number(params, "gateNumber"), params);
            case "xigua/redpack/info/draw":
                return claim("type:" + number(params, "redPackType"), params);
            case "xigua/redpack/task/reward":
                return claim("task:" + number(params, "taskId"), params);
            case "xigua/reportSpecialGateCount":
                data.put("count", ++specialGateCount);
                break;
            case "xigua/withdraw/config/v5":
                data.put("balance", format(balance));
                data.put("canWithdraw300", balance >= 300);
                break;
            default:
                return null;
        }
        return reply(0, "", data);
    }

    /**
     * Records a newly shown packet (a packet shown again is a new one) and returns its amount.
     */
    private String show(String key, double amount) {
        amount = Math.round(amount * 100) / 100.0;
        shown.put(key, amount);
        claimed.remove(key);
        return format(amount);
    }

    private Map<String, Object> claim(String key, Map<String, Object> params) {
        Double amount = shown.get(key);
        if (amount == null || !claimed.add(key)) {
            return reply(1, "packet not shown or already claimed", null);
        }
        if (number(params, "rewardType") == 1) {
            amount *= 2;
        }
        balance += amount;
        Map<String, Object> data = new HashMap<>();
        data.put("amount", format(amount));
        data.put("balance", format(balance));
        return reply(0, "", data);
    }

    private static Map<String, Object> reply(int code, String msg, Map<String, Object> data) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private static int number(Map<String, Object> params, String key) {
        return ((Number) params.get(key)).intValue();
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
