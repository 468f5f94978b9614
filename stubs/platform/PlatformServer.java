/*
 * Stand-in for the game platform's server (sign-in, billing, real-name) that KLSDK talks to.
 * Run: java stubs/platform/PlatformServer.java <apps file> <accounts file>
 * It serves https://api.platform.example on 127.0.0.1:443 with the self-signed certificate in
 * server.p12 beside the apps file. Each form must carry the sign that KLSDK computes: the MD5 hex
 * of its values in key order, then the app's key. Answers are computed from the requests; the
 * cashier page shows each order as unpaid, since no payment is ever taken here. Each request is
 * printed as a line.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer {

    static final String BASE = "https://api.platform.example";
    /**
     * App id to signing key, taken from the first two columns of each row of the apps file.
     */
    static final Map<String, String> appKeys = new HashMap<>();
    /**
     * Keyed by account name and holding the whole row, which handle reads as name, password and
     * uid at indexes 0, 1 and 2.
     */
    static final Map<String, String[]> accounts = new HashMap<>();
    /** session id -> signed-in account, "" when none */
    static final Map<String, String> sessions = new HashMap<>();
    /**
     * Bill number to a copy of the CenterToPay form plus "account". Orders are never removed, so
     * orders.size() only grows and is part of each new bill number.
     */
    static final Map<String, Map<String, String>> orders = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Each row needs at least two columns, and a later row with the same app id replaces an
        // earlier one.
        for (String[] app : rows(Paths.get(args[0]))) {
            appKeys.put(app[0], app[1]);
        }
        for (String[] account : rows(Paths.get(args[1]))) {
            accounts.put(account[0], account);
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The keystore and its key entry must both use the password above, because kmf.init is
        // given the same one.
        try (FileInputStream in = new FileInputStream(Paths.get(args[0]).resolveSibling("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/Api/", PlatformServer::api);
        server.createContext("/Pay/Cashier", PlatformServer::cashier);
        server.start();
        System.out.println("platform stand-in serving " + BASE + " on 127.0.0.1:443");
    }

    static void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the text after the last slash counts, so /Api/Login and /Api/x/Login both reach
        // "Login".
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        // TreeMap keeps the fields sorted by key, which is the order that sign concatenates them
        // in.
        Map<String, String> form = new TreeMap<>();
        // Pairs without '=' are dropped, a limit of 2 keeps any '=' inside a value, and a repeated
        // key keeps its last value.
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(decode(kv[0]), decode(kv[1]));
            }
        }
        System.out.println(endpoint + " " + form);

        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        // A missing cookie, or one that does not start with sessid=, gives the empty session "",
        // which sessions never holds.
        String session = cookie != null && cookie.startsWith("sessid=") ? cookie.substring(7) : "";
        String key = appKeys.get(form.get("appid"));
        String answer;
        if (key == null) {
            answer = answer(false, "未知的应用：" + form.get("appid"), null);
        } else if (!sign(form, key).equals(form.get("sign"))) {
            answer = answer(false, "签名错误", null);
        } else {
            // SdkInit always starts a fresh session, while Login starts one only when the cookie
            // names no known session.
            if (endpoint.equals("SdkInit") || (endpoint.equals("Login") && !sessions.containsKey(session))) {
                session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, "");
                exchange.getResponseHeaders().add("Set-Cookie", "sessid=" + session + "; Path=/");
            }
            // A session that is unknown or signed out passes "" as the account, so handle finds no
            // user for it.
            answer = handle(endpoint, form, session, sessions.getOrDefault(session, ""));
        }
        reply(exchange, 200, "application/json", answer);
    }

    static String handle(String endpoint, Map<String, String> form, String session, String account) {
        String[] user = accounts.get(account);
        switch (endpoint) {
            case "SdkInit":
                return answer(true, "初始化成功", object("sessid", session, "token", UUID.randomUUID().toString()));
            case "Login":
                // Login checks the posted account and password, not whichever account the session
                // already holds.
                user = accounts.get(form.get("account"));
                if (user == null || !user[1].equals(form.get("password"))) {
                    return answer(false, "账号或密码错误", null);
                }
                sessions.put(session, user[0]);
                String uid = user[2];
                return answer(true, "登录成功", object("uid", uid, "uname", user[0],
                        "gametoken", UUID.randomUUID().toString(), "time", "" + System.currentTimeMillis() / 1000,
                        "userurl", BASE + "/User/Index?uid=" + uid, "orderurl", BASE + "/User/Order?uid=" + uid,
                        "libaourl", BASE + "/User/Libao?uid=" + uid, "service", BASE + "/User/Service?uid=" + uid,
                        "isautonym", "1", "isnonage", "0"));
            case "CenterToPay":
                if (user == null) {
                    return answer(false, "请先登录", null);
                }
                // For example, millis 1700000000000 with 3 stored orders gives KL17000000000003.
                String billno = "KL" + System.currentTimeMillis() + orders.size();
                // The stored order keeps every posted field, including appid and sign.
                Map<String, String> order = new TreeMap<>(form);
                order.put("account", account);
                orders.put(billno, order);
                return answer(true, "下单成功", object("Billno", billno, "PayUrl", BASE + "/Pay/Cashier?billno=" + billno));
            case "Loginout":
                if (user == null) {
                    return answer(false, "未登录", null);
                }
                sessions.put(session, "");
                return answer(true, "注销成功", null);
            case "Roleinfo":
                // Roleinfo needs no sign-in and only echoes the fields back in key order, without
                // the sign.
                Map<String, String> role = new TreeMap<>(form);
                role.remove("sign");
                return answer(true, "角色信息已记录：" + role, null);
            case "getcertificate":
                return user == null ? answer(false, "请先登录", object("isautonym", "0", "isnonage", "0", "type", "0"))
                        : answer(true, "已实名", object("isautonym", "1", "isnonage", "0", "type", "1"));
            default:
                return answer(false, "不支持的接口：" + endpoint, null);
        }
    }

    static void cashier(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // For the query billno=KL12, removing "billno=" leaves KL12; a missing query looks up ""
        // and gets the 404.
        Map<String, String> order = orders.get(query == null ? "" : query.replace("billno=", ""));
        if (order == null) {
            reply(exchange, 404, "text/html; charset=utf-8", "<html><body>订单不存在</body></html>");
            return;
        }
        // substring(7) drops the seven characters of "billno=".
        reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>收银台</h1><p>订单：" + query.substring(7)
                + "</p><p>" + order.get("subject") + " × " + order.get("amount") + "</p><p>状态：未支付</p></body></html>");
    }

    /**
     * Only values are hashed, in key order, and sign itself is skipped. For example, amount=6,
     * appid=a1 and key k hash "6a1k".
     */
    static String sign(Map<String, String> form, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("sign")) {
                text.append(field.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(key).toString().getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, which the BigInteger drops, so the result is always
            // 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String answer(boolean result, String msg, String data) {
        // data is inserted as is, so it must already be JSON, as object builds it.
        return "{\"result\":" + result + ",\"msg\":" + quote(msg) + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /**
     * Takes alternating keys and values and quotes every value as a string, so time and isautonym
     * are sent as JSON strings.
     */
    static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    static String quote(String text) {
        // Only backslashes and double quotes are escaped.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static List<String[]> rows(Path file) throws IOException {
        // Lines are trimmed, blank lines and lines starting with # are skipped, and the rest are
        // split on runs of whitespace.
        return Files.readAllLines(file).stream().map(String::trim)
                .filter(line -> !line.isEmpty() && !line.startsWith("#")).map(line -> line.split("\\s+")).toList();
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        // The length is the exact UTF-8 byte count, and closing the body stream in the try block
        // completes the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
