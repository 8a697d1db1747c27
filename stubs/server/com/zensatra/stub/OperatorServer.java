/*
 * Stand-in for the operator's server, which can't be had here: a small JDK HttpServer on the
 * loopback host and port that the manifest's app_host names. It answers the app's requests from
 * operator-data.json and each request's own parameters: init, popup (checks the sign), the
 * analytics gate, report (keeps what it got), auth/binding, the menu dot data, and plain HTML
 * pages for privacy, the game, the menu tabs and pop-ups. Used by the tests and the start command.
 */
package com.zensatra.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OperatorServer {
    private static final String SIGN_SECRET = "+POPUP_SIGN_SECRET";
    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    /** what each path was posted, in order: path -> parameters */
    private final List<Map.Entry<String, Map<String, String>>> received = Collections.synchronizedList(new ArrayList<>());

    private OperatorServer(String host) throws IOException {
        URI uri = URI.create(host);
        base = host.endsWith("/") ? host : host + "/";
        try (InputStreamReader reader = new InputStreamReader(
                OperatorServer.class.getResourceAsStream("operator-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the host and port of the given base URL, e.g. JZAPI.HOST. */
    public static OperatorServer start(String host) throws IOException {
        return new OperatorServer(host);
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of every request posted to that path (e.g. "report"), oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (received) {
            for (Map.Entry<String, Map<String, String>> entry : received) {
                if (entry.getKey().equals(path)) {
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            received.add(Map.entry(path, params));
        }
        String body;
        String type = "application/json; charset=utf-8";
        switch (path) {
            case "init":
                body = init(params).toString();
                break;
            case "popup":
                body = popup(params).toString();
                break;
            case "analytics":
                body = analytics(params).toString();
                break;
            case "report":
                body = "{\"statusCode\":200,\"message\":\"ok\"}";
                break;
            case "auth/binding":
                body = binding(params).toString();
                break;
            case "dot":
                JsonObject menus = data.getAsJsonObject("menus");
                body = (menus.has(params.get("uid")) ? menus.get(params.get("uid")) : menus.get("default")).toString();
                break;
            default:
                type = "text/html; charset=utf-8";
                body = "<html><body><h3>" + path + "</h3><p>" + new Gson().toJson(params)
                        + "</p><div id=\"bindTips\" style=\"display:none\"></div></body></html>";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject init(Map<String, String> params) {
        String gid = params.getOrDefault("gid", "").isEmpty() ? data.get("gid").getAsString() : params.get("gid");
        String ctype = params.getOrDefault("ctype", "").isEmpty() ? data.get("ctype").getAsString() : params.get("ctype");
        JsonObject answer = new JsonObject();
        answer.addProperty("url", base + "game?gid=" + gid + "&ctype=" + ctype);
        answer.addProperty("gid", gid);
        answer.addProperty("ctype", ctype);
        answer.addProperty("type", data.get("type").getAsString());
        answer.addProperty("deviceno", md5(params.getOrDefault("androidid", "") + params.getOrDefault("imei", "")));
        answer.addProperty("doturl", base + "dot");
        for (String key : new String[]{"template_id", "popups_onoff", "popups_template_id", "analytics_data"}) {
            answer.add(key, data.get(key));
        }
        JsonArray fpages = data.getAsJsonArray("fpages").deepCopy();
        for (JsonElement page : fpages) {
            page.getAsJsonObject().addProperty("url", base + "tab/" + page.getAsJsonObject().get("menu").getAsString());
        }
        answer.add("fpages", fpages);
        return answer;
    }

    private JsonObject popup(Map<String, String> params) {
        JsonObject answer = new JsonObject();
        TreeMap<String, String> signed = new TreeMap<>(params);
        String sign = signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey().toLowerCase())
                    .append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        if (!md5(text + SIGN_SECRET).equals(sign)) {
            answer.addProperty("status", 403);
            answer.addProperty("message", "sign error");
            return answer;
        }
        JsonObject popups = data.getAsJsonObject("popups");
        String event = params.getOrDefault("event_name", "");
        JsonObject info = popups.has(event) ? popups.getAsJsonObject(event).deepCopy() : new JsonObject();
        info.addProperty("is_show", popups.has(event));
        info.addProperty("url", base + "popup/" + event);
        answer.addProperty("status", 200);
        answer.add("data", info);
        return answer;
    }

    private JsonObject analytics(Map<String, String> params) {
        JsonObject template = data.getAsJsonObject("analytics_templates").getAsJsonObject(params.get("template_id"));
        JsonObject answer = new JsonObject();
        if (template == null) {
            answer.addProperty("statusCode", 404);
            return answer;
        }
        JsonObject gate = new JsonObject();
        gate.addProperty("interface_id", Integer.parseInt(params.get("interface_id")));
        gate.add("onoff", template.get("onoff"));
        if (template.has("is_submit")) {
            JsonObject rules = new JsonObject();
            rules.add("is_submit", template.get("is_submit"));
            gate.add("rules", rules);
        }
        answer.addProperty("statusCode", 200);
        answer.add("data", gate);
        return answer;
    }

    private static JsonObject binding(Map<String, String> params) {
        String code = params.getOrDefault("code", "");
        boolean ok = !code.isEmpty() && !"null".equals(code);
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", ok ? 200 : 400);
        answer.addProperty("message", ok ? "绑定成功 uid " + params.get("uid") : "绑定失败：缺少 code");
        return answer;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new TreeMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            map.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
