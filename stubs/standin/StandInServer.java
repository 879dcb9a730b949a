// Stand-in for the SDK maker's backend, which can't be had: a small HTTP server on loopback that
// answers the SDK's paths (form POST, "?productCode=") from accounts, tokens, mail codes and orders kept
// in memory. Mail codes and invite codes are random; a test reads them from the running server.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StandInServer extends PayRoutes {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** open type -> key in the user's bindInfo */
    private static final String[] BIND_KEYS = {"6", "facebook", "8", "google", "9", "naver", "10", "twitter",
            "11", "line", "14", "vk", "16", "apple", "17", "play", "21", "taptap", "27", "tiktok", "31", "kakao"};

    /** An error answer: {"result":false,"code":code,"error":message}. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Account {
        String uid, username, openType, email, password;
        boolean guest, needActive;
        final Map<String, String> binds = new HashMap<>(); // open type -> third-party uid
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Function<Map<String, String>, String>> routes = new HashMap<>();

    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> byThird = new HashMap<>(); // openType + ":" + thirdUid
    private final Map<String, String> tokens = new HashMap<>(); // token -> uid
    private final Map<String, String> codes = new HashMap<>(); // email -> code not used yet
    private final Map<String, String> lastCodes = new HashMap<>(); // email -> last code mailed
    private final Map<String, Integer> beats = new HashMap<>();
    private final List<String> invites = new ArrayList<>();
    private int nextUid = 100001;

    private List<String> loginTypes = Arrays.asList("1", "6", "8", "13");
    private final JsonObject productConfig = new JsonObject();
    private final JsonArray notices = new JsonArray();
    private boolean requireActivation;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        for (int i = 0; i < 3; i++) invites.add(randomText(8).toUpperCase(Locale.ROOT));
        addRoutes();
        addPayRoutes(routes);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server can't listen on port " + port, e);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    @Override
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- what tests read and set ----

    public synchronized String lastMailCode(String email) {
        return lastCodes.get(email.trim().toLowerCase(Locale.ROOT));
    }

    public synchronized List<String> inviteCodes() {
        return new ArrayList<>(invites);
    }

    public synchronized void setRequireActivation(boolean require) {
        requireActivation = require;
    }

    public synchronized int heartbeats(String uid) {
        return beats.getOrDefault(uid, 0);
    }

    public synchronized void setLoginTypes(String... types) {
        loginTypes = Arrays.asList(types);
    }

    /** The init answer's productConfig; a test puts keys into it (before the SDK's init). */
    public JsonObject productConfig() {
        return productConfig;
    }

    public synchronized void addNotice(String title, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("content", content);
        notices.add(n);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Function<Map<String, String>, String> route = routes.get(path);
        String body;
        try {
            if (route == null) throw new Fail(1004, "no such path " + path);
            if (path.startsWith("/v1/")) need(p, "productCode");
            synchronized (this) {
                body = route.apply(p);
            }
        } catch (Fail f) {
            JsonObject e = new JsonObject();
            e.addProperty("result", false);
            e.addProperty("code", f.code);
            e.addProperty("error", f.getMessage());
            body = GSON.toJson(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (body.startsWith("{") ? "application/json" : "text/html") + "; charset=utf-8");
        ex.sendResponseHeaders(route == null ? 404 : 200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static String ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.add("data", data);
        return GSON.toJson(o);
    }

    static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(1005, key + " is missing");
        return v.trim();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String randomText(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---- accounts ----

    private static String email(Map<String, String> p) {
        String e = need(p, "email").toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(1005, "invalid email");
        return e;
    }

    private boolean on(JsonElement e) {
        if (e == null || e.isJsonNull()) return false;
        if (e.isJsonObject()) return on(e.getAsJsonObject().get("isOpen"));
        String s = e.getAsString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    private Account newAccount(String openType, String username) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.openType = openType;
        a.username = username;
        a.needActive = requireActivation;
        byUid.put(a.uid, a);
        return a;
    }

    @Override
    Account signedIn(Map<String, String> p) {
        String uid = tokens.get(p.getOrDefault("token", ""));
        if (uid == null || !uid.equals(p.get("uid"))) throw new Fail(1001, "not signed in or token expired");
        return byUid.get(uid);
    }

    /**
     * The last code mailed to email must match; a used code is gone. Codes are kept per address, not
     * per sendType: the email change sends type 3 to the old address and type 2 to the new one.
     * The SDK's types: 1 register, 2 bind or change email, 3 the bound email, 4 forgot password,
     * 6 email-code login.
     */
    private void checkCode(String email, String code, boolean use) {
        if (code == null || !code.trim().equals(codes.get(email))) throw new Fail(1002, "wrong verification code");
        if (use) codes.remove(email);
    }

    private void checkInvite(String code) {
        if (code == null || !invites.contains(code.trim())) throw new Fail(1002, "wrong invite code");
    }

    private void dropTokens(Account a) {
        tokens.values().removeIf(a.uid::equals);
    }

    /** A login: a fresh token for the account. */
    private String login(Account a) {
        String token = randomText(16);
        tokens.put(token, a.uid);
        return user(a, token);
    }

    private String user(Account a, String token) {
        JsonObject u = new JsonObject();
        u.addProperty("uid", a.uid);
        u.addProperty("username", a.username);
        u.addProperty("token", token);
        u.addProperty("openType", a.openType);
        u.addProperty("isGuest", a.guest);
        u.addProperty("needActive", a.needActive);
        u.addProperty("emailAccountName", a.email == null ? "" : a.email);
        JsonObject bind = new JsonObject();
        JsonObject mail = new JsonObject();
        mail.addProperty("isBind", a.email != null);
        mail.addProperty("email", a.email == null ? "" : a.email);
        bind.add("bindEmail", mail);
        for (int i = 0; i < BIND_KEYS.length; i += 2) bind.addProperty(BIND_KEYS[i + 1], a.binds.containsKey(BIND_KEYS[i]));
        u.add("bindInfo", bind);
        return ok(u);
    }

    private JsonObject agreementJson() {
        JsonObject a = new JsonObject();
        a.addProperty("agreement", url() + "/agreement");
        a.addProperty("privacy", url() + "/privacy");
        a.addProperty("thirdAgreement", url() + "/third");
        return a;
    }

    private void addRoutes() {
        routes.put("/v1/sdk/init", p -> {
            JsonObject d = new JsonObject();
            d.add("loginTypes", GSON.toJsonTree(loginTypes));
            d.add("productConfig", productConfig.deepCopy());
            d.add("agreement", agreementJson());
            d.add("notices", notices.deepCopy());
            return ok(d);
        });
        routes.put("/v1/sdk/agreement", p -> ok(agreementJson()));
        for (String page : new String[]{"agreement", "privacy", "third"}) {
            routes.put("/" + page, p -> "<!DOCTYPE html><html><body><h1>" + page
                    + "</h1><p>The stand-in server's " + page + " page.</p></body></html>");
        }
        routes.put("/v1/user/guestLogin", p -> {
            String device = need(p, "deviceId");
            Account a = byDevice.get(device);
            if (a == null) {
                a = newAccount("1", null);
                a.username = "Guest" + a.uid;
                a.guest = true;
                byDevice.put(device, a);
            }
            return login(a);
        });
        routes.put("/v1/user/emailLogin", p -> {
            Account a = byEmail.get(email(p));
            if (a == null) throw new Fail(1004, "account not found");
            if (!need(p, "password").equals(a.password)) throw new Fail(1002, "wrong password");
            return login(a);
        });
        routes.put("/v1/user/tokenLogin", p -> {
            String uid = tokens.get(need(p, "authToken"));
            if (uid == null) throw new Fail(1001, "token expired, please log in again");
            return login(byUid.get(uid));
        });
        routes.put("/v1/user/thirdLogin", p -> {
            String type = need(p, "openType"), thirdUid = need(p, "thirdUid");
            Account a = byThird.get(type + ":" + thirdUid);
            if (a == null) {
                String name = p.getOrDefault("thirdName", "").trim();
                a = newAccount(type, name.isEmpty() ? "User" + nextUid : name);
                a.binds.put(type, thirdUid);
                byThird.put(type + ":" + thirdUid, a);
            }
            return login(a);
        });
        routes.put("/v1/user/emailCodeLogin", p -> {
            String email = email(p);
            Account a = byEmail.get(email);
            if (a == null) throw new Fail(1004, "account not found");
            checkCode(email, p.get("code"), true);
            return login(a);
        });
        routes.put("/v1/user/register", p -> {
            String email = email(p), password = need(p, "password");
            if (byEmail.containsKey(email)) throw new Fail(1003, "email already registered");
            String code = p.getOrDefault("code", "").trim();
            if (on(productConfig.get("regMailVerify")) || !code.isEmpty()) checkCode(email, code, false);
            String invite = p.getOrDefault("inviteCode", "").trim();
            boolean inviteOpen = on(productConfig.get("regInvite"));
            if (inviteOpen || !invite.isEmpty()) checkInvite(invite);
            codes.remove(email);
            Account a = newAccount("13", email);
            a.email = email;
            a.password = password;
            if (!invite.isEmpty()) a.needActive = false;
            byEmail.put(email, a);
            return login(a);
        });
        routes.put("/v1/user/sendMailCode", p -> {
            String email = email(p), type = need(p, "sendType");
            if (!type.matches("[1-46]")) throw new Fail(1005, "invalid sendType");
            boolean known = byEmail.containsKey(email);
            if (type.equals("1") && known) throw new Fail(1003, "email already registered");
            if (type.matches("[46]") && !known) throw new Fail(1004, "account not found");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            codes.put(email, code);
            lastCodes.put(email, code);
            // No mail is sent here: the code is only printed and kept for lastMailCode, whereas
            // the real service mails it to the address.
            System.out.println("[stand-in] mail code for " + email + ": " + code);
            return ok(new JsonObject());
        });
        // Checks without using the code up: the step after (change email, reset...) sends it again.
        routes.put("/v1/user/ckMailCode", p -> {
            need(p, "sendType");
            checkCode(email(p), p.get("code"), false);
            return ok(new JsonObject());
        });
        routes.put("/v1/user/resetPassword", p -> {
            String email = email(p), password = need(p, "password");
            Account a = byEmail.get(email);
            if (a == null) throw new Fail(1004, "account not found");
            checkCode(email, p.get("code"), true);
            a.password = password;
            dropTokens(a);
            return ok(new JsonObject());
        });
        routes.put("/v1/user/bindEmail", p -> {
            Account a = signedIn(p);
            String email = email(p), password = need(p, "password");
            if (a.email != null) throw new Fail(1003, "account already has an email");
            if (byEmail.containsKey(email)) throw new Fail(1003, "email already in use");
            String code = p.getOrDefault("code", "").trim();
            if (!on(productConfig.get("closeBdMailVerify"))) checkCode(email, code, true);
            a.email = email;
            a.password = password;
            a.guest = false;
            byEmail.put(email, a);
            return user(a, p.get("token"));
        });
        routes.put("/v1/user/changePassword", p -> {
            Account a = signedIn(p);
            if (!need(p, "oldPassword").equals(a.password)) throw new Fail(1002, "wrong password");
            a.password = need(p, "newPassword");
            dropTokens(a);
            return ok(new JsonObject());
        });
        routes.put("/v1/user/changeEmail", p -> {
            Account a = signedIn(p);
            String email = email(p);
            if (a.email == null) throw new Fail(1004, "no email bound");
            if (byEmail.containsKey(email)) throw new Fail(1003, "email already in use");
            if (!a.email.equals(p.getOrDefault("oldEmail", "").trim().toLowerCase(Locale.ROOT))) {
                throw new Fail(1002, "wrong old email");
            }
            checkCode(a.email, p.get("oldCode"), false);
            checkCode(email, p.get("code"), true);
            codes.remove(a.email);
            byEmail.remove(a.email);
            a.email = email;
            byEmail.put(email, a);
            return user(a, p.get("token"));
        });
        routes.put("/v1/user/bindThird", p -> {
            Account a = signedIn(p);
            String type = need(p, "openType"), key = type + ":" + need(p, "thirdUid");
            Account owner = byThird.get(key);
            if (owner != null && owner != a) throw new Fail(1003, "already bound to another account");
            if (owner == null && a.binds.containsKey(type)) throw new Fail(1003, "account already bound to this platform");
            a.binds.put(type, need(p, "thirdUid"));
            a.guest = false;
            byThird.put(key, a);
            return user(a, p.get("token"));
        });
        routes.put("/v1/user/unbindThird", p -> {
            Account a = signedIn(p);
            String type = need(p, "openType"), thirdUid = a.binds.remove(type);
            if (thirdUid == null) throw new Fail(1004, "not bound");
            byThird.remove(type + ":" + thirdUid);
            return user(a, p.get("token"));
        });
        routes.put("/v1/user/checkThirdBind", p -> {
            JsonObject d = new JsonObject();
            d.addProperty("bound", byThird.containsKey(need(p, "openType") + ":" + need(p, "thirdUid")));
            return ok(d);
        });
        routes.put("/v1/user/trash", p -> {
            Account a = signedIn(p);
            dropTokens(a);
            byUid.remove(a.uid);
            byEmail.values().remove(a);
            byDevice.values().remove(a);
            byThird.values().removeIf(a::equals);
            return ok(new JsonObject());
        });
        routes.put("/v1/user/activate", p -> {
            Account a = signedIn(p);
            checkInvite(need(p, "inviteCode"));
            a.needActive = false;
            return user(a, p.get("token"));
        });
        routes.put("/v1/auth/asyUonline", p -> {
            beats.merge(signedIn(p).uid, 1, Integer::sum);
            return ok(new JsonObject());
        });
    }
}
