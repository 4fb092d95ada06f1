/*
 * Stand-in for the app's server (app.sample-host.example and api.sample-host.example), which can't be had here.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort, so requests come with absolute URIs.
 * It holds its users in memory and checks every sign as the app makes it.
 * Alone: java stubs/server/appserver/AppServer.java [port]
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    static final Path DIR = Paths.get("stubs", "server");
    private final Map<String, String> unionids = new HashMap<>(); // user id -> unionid
    private final HttpServer http;

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/user.php", ex -> answer(ex, "application/json", login(params(ex)).getBytes(StandardCharsets.UTF_8)));
        http.createContext("/appstart_ad.php", ex -> answer(ex, "application/json", ad(params(ex)).getBytes(StandardCharsets.UTF_8)));
        http.createContext("/ad.png", ex -> answer(ex, "image/png", Files.readAllBytes(DIR.resolve("ad.png"))));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server on 127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The id of the user with this unionid, added when there is none. */
    public synchronized String userOf(String unionid) {
        for (Map.Entry<String, String> user : unionids.entrySet())
            if (user.getValue().equals(unionid))
                return user.getKey();
        String id = String.valueOf(1000 + unionids.size());
        unionids.put(id, unionid);
        return id;
    }

    private synchronized String login(Map<String, String> p) {
        p.remove("a"); // the action, a=login, is part of the URL and not signed
        if (!signed(p))
            return "{\"code\":\"401\",\"info\":\"sign error\"}";
        String userId = p.getOrDefault("user_id", ""), unionid = p.getOrDefault("unionid", "");
        if (unionid.isEmpty())
            return "{\"code\":\"400\",\"info\":\"unionid missing\"}";
        if (userId.isEmpty())
            userId = userOf(unionid);
        else if (!unionid.equals(unionids.get(userId)))
            return "{\"code\":\"403\",\"info\":\"no such user\"}";
        return "{\"code\":\"200\",\"info\":\"ok\",\"data\":{\"id\":\"" + userId + "\"}}";
    }

    private synchronized String ad(Map<String, String> p) throws IOException {
        if (!signed(p))
            return "{\"status\":\"401\",\"info\":\"sign error\"}";
        if (!unionids.containsKey(p.get("user_id")))
            return "{\"status\":\"403\",\"info\":\"no such user\"}";
        Properties ad = new Properties();
        try (Reader in = Files.newBufferedReader(DIR.resolve("ad.properties"))) {
            ad.load(in);
        }
        StringBuilder json = new StringBuilder("{\"status\":\"200\"");
        for (String key : ad.stringPropertyNames())
            json.append(",\"").append(key).append("\":\"").append(ad.getProperty(key).replace("\"", "\\\"")).append('"');
        return json.append('}').toString();
    }

    /** The sign the app makes: keys but sign, user_id always among them, sorted, each with its value, upper-cased. */
    private static boolean signed(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        sorted.putIfAbsent("user_id", "");
        StringBuilder source = new StringBuilder();
        sorted.forEach((key, value) -> source.append(key).append(value));
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            byte[] hmac = mac.doFinal(source.toString().toUpperCase().getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hmac).equals(sign);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void answer(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
