// Stand-in for the game's API server (a game's server is not rebuilt): a plain in-memory server on
// the JDK's HttpServer that answers each path of com.solnevik.api.config.UrlConfig the way
// ApiManager reads it, from the request's own values. It checks the game id and the request's MD5
// sign, and the user's token where one is sent. Answers that the client decrypts carry
// {"code":200,"data":<DES, Base64>} keyed with token[0,4]+secret[0,4] or secret[0,8]; the others
// are plain JSON. Errors are HTTP 4xx with the reason as text. What the game's operator sets (the
// app version and the activities and announcements by channel, the config and its version) comes
// from a JSON file such as content.json beside this file; without one, those answers are empty.
// Start: java gameapi.GameApiServer PORT GAME_ID SECRET CONTENT_FILE
package gameapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request runs under one lock: handle reads its values from a JSON body, a form body or, if
 * the body is empty, the query, lets check refuse it, and has answer build the reply through plain
 * or sealed. A Refused becomes its own status and reason; any other runtime failure becomes 400.
 * Users, tokens, archives, orders, scores and used codes live only in these maps, and one counter
 * numbers both new users and orders. Paths sealed with userKey need a token, so a client logs in
 * first and sends the latest token for its userid.
 */
public class GameApiServer {

    private final HttpServer server;
    private final String gameId;
    private final String secret;
    private final Map<String, String> userByMark = new HashMap<>();
    private final Map<String, String> tokenByUser = new HashMap<>();
    private final Map<String, JSONObject> archives = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, Integer> scores = new LinkedHashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Set<String> validatedOrders = new HashSet<>();
    private final Map<String, String> gameInfo = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final JSONObject content;
    private int nextId = 10001;

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private GameApiServer(int port, String gameId, String secret, JSONObject content) throws IOException {
        this.gameId = gameId;
        this.secret = secret;
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** contentFile: the operator's content as JSON, or null for none. */
    public static GameApiServer start(int port, String gameId, String secret, String contentFile) throws IOException {
        JSONObject content = contentFile == null ? new JSONObject()
                : JSON.parseObject(new String(Files.readAllBytes(Paths.get(contentFile)), StandardCharsets.UTF_8));
        return new GameApiServer(port, gameId, secret, content);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameApiServer api = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("game API stand-in at " + api.url() + " for game " + args[1]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject req = read(exchange);
            check(req);
            body = answer(exchange.getRequestURI().getPath(), req);
        } catch (Refused e) {
            status = e.code;
            body = e.getMessage();
        } catch (RuntimeException e) {
            status = 400;
            body = "bad request: " + e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        String text = buffer.toString("UTF-8");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            return JSON.parseObject(text);
        }
        String query = exchange.getRequestURI().getRawQuery();
        JSONObject form = new JSONObject();
        for (String pair : (text.isEmpty() && query != null ? query : text).split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    /** The game id must match, and sign must be the MD5 of every other value and the secret, sorted and joined by '&'. */
    private void check(JSONObject req) throws Refused {
        if (!gameId.equals(req.getString("gameid"))) {
            throw new Refused(403, "gameid error");
        }
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : req.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                values.add(String.valueOf(entry.getValue()));
            }
        }
        values.add(secret);
        Collections.sort(values);
        if (!md5(String.join("&", values)).equals(req.getString("sign"))) {
            throw new Refused(403, "sign error");
        }
        if (req.containsKey("token")) {
            String token = tokenByUser.get(req.getString("userid"));
            if (token == null || !token.equals(req.getString("token"))) {
                throw new Refused(401, "token invalid");
            }
        }
    }

    private String answer(String path, JSONObject req) throws Refused {
        String user = req.getString("userid");
        switch (path) {
            case "/user/login": {
                String mark = req.getString("markid");
                if (mark == null || mark.isEmpty()) {
                    throw new Refused(400, "设备ID不能为空");
                }
                String userId = userByMark.computeIfAbsent(mark, m -> String.valueOf(nextId++));
                String token = UUID.randomUUID().toString().replace("-", "");
                tokenByUser.put(userId, token);
                JSONObject data = new JSONObject();
                data.put("userid", userId);
                data.put("tokenid", token);
                data.put("name", req.getString("name"));
                data.put("icon", req.getString("icon"));
                return plain("data", data);
            }
            case "/user/sync":
            case "/user/syncstream": {
                JSONObject stored = archives.get(user);
                if (stored == null || req.getIntValue("archiveVersion") >= stored.getIntValue("archiveVersion")) {
                    stored = new JSONObject();
                    stored.put("archive", req.getString("archive"));
                    stored.put("archiveVersion", req.getIntValue("archiveVersion"));
                    archives.put(user, stored);
                }
                return sealed(userKey(req), stored);
            }
            case "/user/heartbeat":
                return plain("time", System.currentTimeMillis() / 1000);
            case "/channelpay/order": {
                JSONObject order = new JSONObject();
                order.put("orderid", "GO" + nextId++);
                order.put("goodsid", req.getString("goodsid"));
                order.put("channel", req.getIntValue("channel"));
                order.put("userid", user);
                order.put("state", 0);
                orders.put(order.getString("orderid"), order);
                return sealed(userKey(req), order);
            }
            case "/user/resumepurchase": {
                JSONArray open = new JSONArray();
                for (JSONObject order : orders.values()) {
                    if (order.getString("userid").equals(user) && order.getIntValue("state") != 2) {
                        open.add(order);
                    }
                }
                return sealed(userKey(req), open);
            }
            case "/user/consume": {
                JSONObject order = order(req);
                order.put("state", 2);
                return sealed(userKey(req), order);
            }
            case "/user/queryorder":
                return sealed(userKey(req), order(req));
            case "/user/uploadscore": {
                String key = req.getString("rankingid") + "\n" + user;
                scores.merge(key, req.getIntValue("score"), Math::max);
                return plain("score", scores.get(key));
            }
            case "/user/getuserrank": {
                String ranking = req.getString("rankingid");
                Integer score = scores.get(ranking + "\n" + user);
                int rank = 0;
                if (score != null) {
                    rank = 1;
                    for (Map.Entry<String, Integer> entry : scores.entrySet()) {
                        if (entry.getKey().startsWith(ranking + "\n") && entry.getValue() > score) {
                            rank++;
                        }
                    }
                }
                JSONObject data = new JSONObject();
                data.put("rankingid", ranking);
                data.put("score", score == null ? 0 : score);
                data.put("rank", rank);
                return sealed(userKey(req), data);
            }
            case "/user/leaderboard": {
                JSONArray board = new JSONArray();
                for (Map.Entry<String, Integer> entry : scores.entrySet()) {
                    String[] key = entry.getKey().split("\n");
                    JSONObject row = new JSONObject();
                    row.put("rankingid", key[0]);
                    row.put("userid", key[1]);
                    row.put("score", entry.getValue());
                    board.add(row);
                }
                return plain("data", board);
            }
            case "/channelpay/getappversion": {
                JSONObject data = new JSONObject();
                data.put("code", 200);
                data.put("channel", req.getString("channel"));
                data.put("appVersion", byChannel("appVersion", req));
                return data.toJSONString();
            }
            case "/config/sync": {
                JSONObject data = new JSONObject();
                data.put("ver", content.getIntValue("configVersion"));
                data.put("changed", req.getIntValue("lastVer") < content.getIntValue("configVersion"));
                data.put("config", content.get("config"));
                return sealed(gameKey(), data);
            }
            case "/dedeem/consume":
                return redeem(req, "dedeem");
            case "/redeem/consume":
                return redeem(req, "channel " + req.getString("channel"));
            case "/redeem/userconsume":
                return redeem(req, "client " + req.getString("clientid"));
            case "/google/validate":
            case "/user/googlevalidate": {
                String token = req.getString("paytoken");
                String orderId = req.getString("gporderid");
                JSONObject data = new JSONObject();
                data.put("gporderid", orderId);
                data.put("sku", req.getString("sku"));
                data.put("orderstate", token == null || token.isEmpty() ? 0 : 1);
                data.put("uploadstate", validatedOrders.add(orderId) ? 0 : 1);
                return sealed(gameKey(), data);
            }
            case "/gamekeyinfo/upload": {
                gameInfo.put(user, req.getString("infodata"));
                JSONObject data = new JSONObject();
                data.put("infodata", gameInfo.get(user));
                return sealed(gameKey(), data);
            }
            case "/feedback/submit":
                feedback.add(req);
                return plain("id", feedback.size());
            case "/activities/channel":
            case "/anoncements/channel": {
                Object list = byChannel(path.equals("/activities/channel") ? "activities" : "announcements", req);
                return sealed(gameKey(), list == null ? new JSONArray() : list);
            }
            default:
                throw new Refused(404, "no such path: " + path);
        }
    }

    /** The content file's entry for the request's channel in that section, or null. */
    private Object byChannel(String section, JSONObject req) {
        JSONObject entries = content.getJSONObject(section);
        return entries == null ? null : entries.get(req.getString("channel"));
    }

    private JSONObject order(JSONObject req) throws Refused {
        JSONObject order = orders.get(req.getString("orderid"));
        if (order == null || !order.getString("userid").equals(req.getString("userid"))
                || !order.getString("goodsid").equals(req.getString("goodsid"))) {
            throw new Refused(404, "订单不存在");
        }
        return order;
    }

    /** A redeem code can be used once within its scope; state 1 means it was used now, 0 that it was used before. */
    private String redeem(JSONObject req, String scope) {
        String code = req.getString("redeemcode");
        JSONObject data = new JSONObject();
        data.put("redeemcode", code);
        data.put("state", usedCodes.add(scope + "\n" + code) ? 1 : 0);
        return sealed(gameKey(), data);
    }

    private String userKey(JSONObject req) {
        return req.getString("token").substring(0, 4) + secret.substring(0, 4);
    }

    private String gameKey() {
        return secret.substring(0, 8);
    }

    private static String plain(String key, Object value) {
        JSONObject answer = new JSONObject();
        answer.put("code", 200);
        answer.put(key, value);
        return answer.toJSONString();
    }

    private static String sealed(String key, Object data) {
        return plain("data", encrypt(key, JSON.toJSONString(data)));
    }

    private static String encrypt(String key, String text) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
