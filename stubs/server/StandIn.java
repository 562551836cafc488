// Stands in for the merchant's HTTP API (the gateway, the REST hosts and the web pages the app opens), which
// can't be had here. Runs in its own JVM: HTTPS on 127.0.0.1:443, plain HTTP on 127.0.0.1:80. Its state lives in
// memory, seeded from seed.json; every answer is computed from the request and that state.
// Admin paths on any host: GET /__standin/state (the whole state, with SMS codes sent and the request log),
// POST /__standin/reset (re-seed).
// Usage: java -cp classes:gson.jar:zxing-core.jar StandIn seed.json server.p12 [httpsPort [httpPort]]

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class StandIn {

    /** A route computes the result bean (or a bare value such as true or a count) from the request and the state. */
    interface Route {
        JsonElement handle(Req q);
    }

    /** A request as the routes see it: the query parameters and the JSON body (for the gateway, its biz_content). */
    static class Req {
        String method, host, path;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();

        /** The named body field, else the query parameter, else "". */
        String str(String key) {
            return body.has(key) ? StandIn.str(body, key) : query.getOrDefault(key, "");
        }
    }

    /** A refusal; its message is what the app shows. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    static final String GATEWAY_URL = "openapi.paygate.example /api/gateway";
    /** Gateway routes by method name; REST routes (answered in the ResultBasePay envelope) and raw routes by "host /path" (path in lower case). */
    static final Map<String, Route> GATEWAY = new HashMap<>(), REST = new HashMap<>(), RAW = new HashMap<>();
    /** Hosts whose pages the app opens in its WebViews. */
    static final Set<String> WEB_HOSTS = Set.of("h5.merchant.example", "wx.merchant.example", "h5.example",
            "h5.member-portal.example", "member-portal.example", "portal.example", "web.example", "pay-web.example",
            "collect.example", "h5.shop.example", "bankpaywx.payweipan.com", "www.help-site.example",
            "www.payservice.example", "www.vendor.example", "qrpay.example");

    static Path seedFile;
    static JsonObject state;
    /** The refusal of the request being served, for the log. */
    static String refusal;

    public static void main(String[] args) throws Exception {
        seedFile = Paths.get(args[0]);
        reset();
        SignIn.register();
        Statistics.register();
        Fapiao.register();
        PosPay.register();
        Remittance.register();
        PreAuth.register();
        Handover.register();
        Members.register();
        Payments.register();
        Orders.register();
        Devices.register();
        Home.register();
        Personal.register();
        Stores.register();
        MemberActivities.register();
        BankCard.register();
        Coupons.register();
        Web.register();
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "changeit".toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 3 ? Integer.parseInt(args[3]) : 80), 0);
        // One thread for both servers, so requests change the state one at a time.
        var thread = Executors.newSingleThreadExecutor();
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", StandIn::serve);
            server.setExecutor(thread);
            server.start();
        }
        System.out.println("stand-in listening on 127.0.0.1:" + https.getAddress().getPort() + " (https) and :" + http.getAddress().getPort() + " (http)");
    }

    /** The seed is seed.json plus each area's seed-*.json beside it: their lists are joined, other keys added. */
    static void reset() throws IOException {
        state = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        try (var more = Files.newDirectoryStream(seedFile.toAbsolutePath().getParent(), "seed-*.json")) {
            for (Path file : more) {
                for (var e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray() && state.has(e.getKey())) state.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    else state.add(e.getKey(), e.getValue());
                }
            }
        }
        for (String list : List.of("sms", "sessions", "logs", "requests")) state.add(list, new JsonArray());
    }

    static void serve(HttpExchange x) throws IOException {
        Req q = new Req();
        q.method = x.getRequestMethod();
        String host = x.getRequestHeaders().getFirst("Host");
        q.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        q.path = x.getRequestURI().getPath();
        String rawQuery = x.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                q.query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        String raw = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = q.host + " " + q.path.toLowerCase(Locale.ROOT);
        String type = "application/json; charset=utf-8", out, note = "";
        int status = 200;
        try {
            if (q.path.startsWith("/__standin/")) {
                if (q.path.equals("/__standin/state")) {
                    out = GSON.toJson(state);
                } else if (q.path.equals("/__standin/reset") && q.method.equals("POST")) {
                    reset();
                    out = "{\"reset\":true}";
                } else {
                    status = 404;
                    out = "{\"error\":\"no admin path " + q.path + "\"}";
                }
            } else {
                JsonObject entry = new JsonObject();
                entry.addProperty("method", q.method);
                entry.addProperty("host", q.host);
                entry.addProperty("path", q.path + (rawQuery == null ? "" : "?" + rawQuery));
                entry.addProperty("body", raw);
                state.getAsJsonArray("requests").add(entry);
                if (key.equals(GATEWAY_URL) && q.method.equals("POST")) {
                    JsonObject envelope = object(raw);
                    String method = str(envelope, "method");
                    entry.addProperty("gateway_method", method);
                    note = " [" + method + "]";
                    q.body = object(str(envelope, "biz_content"));
                    Route route = GATEWAY.get(method);
                    if (route == null) status = 404;
                    out = GSON.toJson(gatewayReply(route, q, method));
                } else if (REST.containsKey(key)) {
                    q.body = object(raw);
                    out = GSON.toJson(restReply(REST.get(key), q));
                } else if (RAW.containsKey(key)) {
                    q.body = object(raw);
                    out = GSON.toJson(RAW.get(key).handle(q));
                } else if (WEB_HOSTS.contains(q.host) && q.method.equals("GET")) {
                    type = "text/html; charset=utf-8";
                    out = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + q.host + q.path + "</title></head>\n<body><h1>"
                            + q.host + q.path + "</h1><p>" + (rawQuery == null ? "" : rawQuery.replace("&", "&amp;").replace("<", "&lt;")) + "</p></body></html>\n";
                } else {
                    status = 404;
                    out = GSON.toJson(restReply(null, q));
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            status = 500;
            out = "{\"error\":" + GSON.toJson(String.valueOf(e)) + "}";
        }
        if (status == 404) note += " NO ROUTE";
        System.out.println(q.method + " " + q.host + q.path + note + " -> " + status + (refusal == null ? "" : " refused: " + refusal));
        refusal = null;
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    /** The gateway's ResultBase envelope: data is the result bean as a JSON string. */
    static JsonObject gatewayReply(Route route, Req q, String method) {
        JsonObject r = new JsonObject();
        String failure = route == null ? "不支持的接口: " + method : null;
        JsonElement data = null;
        try {
            if (route != null) data = route.handle(q);
        } catch (Fail f) {
            failure = f.getMessage();
        }
        r.addProperty("code", failure == null ? "success" : "fail");
        r.addProperty("msg", failure == null ? "成功" : failure);
        r.addProperty("sub_code", failure == null ? "success" : "fail");
        r.addProperty("sub_msg", failure == null ? "成功" : failure);
        r.addProperty("sign", "");
        r.addProperty("is_error", failure != null);
        r.addProperty("data", failure == null ? text(data) : "");
        if (failure != null) refusal = failure;
        return r;
    }

    /** The REST hosts' ResultBasePay envelope: Data is the result bean as a JSON string. */
    static JsonObject restReply(Route route, Req q) {
        JsonObject r = new JsonObject();
        String failure = route == null ? "不支持的接口: " + q.method + " " + q.host + q.path : null;
        JsonElement data = null;
        try {
            if (route != null) data = route.handle(q);
        } catch (Fail f) {
            failure = f.getMessage();
        }
        r.addProperty("Code", failure == null ? "Success" : "Fail");
        r.addProperty("Data", failure == null ? text(data) : "");
        r.addProperty("Format", "json");
        r.addProperty("IsError", failure != null);
        r.addProperty("Msg", failure == null ? "成功" : failure);
        r.addProperty("Version", "1.0");
        if (failure != null) refusal = failure;
        return r;
    }

    /** A bare value (true, a count) goes as its text; a bean as its JSON. */
    static String text(JsonElement data) {
        return data.isJsonPrimitive() ? data.getAsString() : new Gson().toJson(data);
    }

    static JsonObject object(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The first entry of a state list whose field equals the value (never matches an empty value). */
    static JsonObject find(String list, String field, String value) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (!value.isEmpty() && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The answer of a RAW route to an outside party: success, or the reason the request was not taken. */
    static JsonElement answer(Runnable action) {
        JsonObject r = new JsonObject();
        try {
            action.run();
            r.addProperty("success", true);
        } catch (Fail f) {
            refusal = f.getMessage();
            r.addProperty("success", false);
            r.addProperty("message", f.getMessage());
        }
        return r;
    }

    /** The picture as PNG, in base64. */
    static String png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The record, or a refusal with the message when there is none. */
    static JsonObject find(String list, String field, String value, String missing) {
        JsonObject o = find(list, field, value);
        if (o == null) throw new Fail(missing);
        return o;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
