/*
 * Stand-in for the app's REST backend, which can't be had here. A small working HTTP server on
 * 127.0.0.1: accounts kept in memory, OTPs "e-mailed" to the log and to a per-address mailbox,
 * login with the subscription and server list, AES-encrypted VPN config downloads, ping.php,
 * banners and a payment check that always answers unpaid. Servers, plans, banners and seed
 * accounts come from backend-data.json beside this file. Errors are HTTP 200 with a non-200
 * "code" and a "message", which is what the app's handlers read.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wireguard.crypto.KeyPair;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubBackend {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int OTP_MINUTES = 10;
    private static final int OTP_MAX_TRIES = 5;
    private static final int FREE_USER = 3;
    private static final int PREMIUM_USER = 2;

    private final SecureRandom random = new SecureRandom();
    /** No billing service answers here, so no payment is verified; only a test sets this, by reflection. */
    private boolean billingAnswersPaid = false;
    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, List<String>> mailbox = new HashMap<>();
    private final Map<Integer, KeyPair> wireGuardServerKeys = new HashMap<>();
    private int nextAccountId = 1000;
    private HttpServer server;
    private ExecutorService executor;

    private final class Account {
        final int id = nextAccountId++;
        final String email;
        final String shadowsocksPassword = token(12);
        byte[] salt;
        byte[] hash;
        boolean verified;
        int userType = FREE_USER;
        String validityDate;
        String otp;
        String otpPurpose;
        long otpExpiresAt;
        int otpTries;
        long resetAllowedUntil;

        Account(String email) {
            this.email = email;
        }

        void setPassword(String password) {
            salt = new byte[16];
            random.nextBytes(salt);
            hash = pbkdf2(password, salt);
        }

        boolean checks(String password) {
            return MessageDigest.isEqual(hash, pbkdf2(password, salt));
        }

        boolean expired() {
            return userType != FREE_USER
                    && (validityDate == null || LocalDate.parse(validityDate).isBefore(LocalDate.now()));
        }

        boolean premium() {
            return userType != FREE_USER && !expired();
        }
    }

    public StubBackend() {
        try (InputStream in = StubBackend.class.getResourceAsStream("backend-data.json")) {
            if (in == null) throw new IllegalStateException("backend-data.json not on the classpath");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject seed = e.getAsJsonObject();
            Account a = new Account(str(seed, "username").toLowerCase(Locale.ROOT));
            a.setPassword(str(seed, "password"));
            a.verified = true;
            a.userType = seed.get("user_type").getAsInt();
            a.validityDate = seed.has("validity_date") ? str(seed, "validity_date") : null;
            accounts.put(a.email, a);
        }
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("type").getAsInt() == 5) wireGuardServerKeys.put(s.get("ip_id").getAsInt(), new KeyPair());
        }
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public StubBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app appends its paths to, with the trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last code "e-mailed" to this address, or null. */
    public synchronized String latestOtp(String email) {
        List<String> box = mailbox.get(email.trim().toLowerCase(Locale.ROOT));
        return box == null || box.isEmpty() ? null : box.get(box.size() - 1);
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Stand-in backend listening at " + backend.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        int status = 200;
        JsonObject reply;
        try {
            if (path.equals("ping.php") && method.equals("GET")) {
                reply = ping(ex);
            } else if (!method.equals("POST")) {
                status = 405;
                reply = answer(405, "Method not allowed.");
            } else {
                JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    reply = route(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                }
                if (reply == null) {
                    status = 404;
                    reply = answer(404, "Not found.");
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = answer(400, "Bad request.");
        }
        System.out.println(method + " /" + path + " -> " + (reply.has("code") ? reply.get("code") : status));
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, JsonObject b) {
        switch (path) {
            case "v1/app/sign-up": return signUp(b);
            case "v1/app/token-verification": return verifyToken(b);
            case "v1/app/resend-email-verification": return resendVerification(b);
            case "v1/app/login": return login(b);
            case "v1/app/reset-password-token-request": return resetRequest(b);
            case "v1/app/reset-password": return resetPassword(b);
            case "v1/app/openvpn-user-con-download": return config(b, 1, 6);
            case "v1/app/wireguard-user-con-download": return config(b, 5, 5);
            case "v1/app/shadowsocks-user-con-download": return config(b, 4, 4);
            case "v1/app/payment/verification": return paymentVerification(b);
            case "v1/app/banners": return banners(b);
            default: return null;
        }
    }

    private JsonObject ping(HttpExchange ex) {
        JsonObject r = new JsonObject();
        r.addProperty("ip_address", ex.getRemoteAddress().getAddress().getHostAddress());
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("device_id=")) {
                r.addProperty("device_id", URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    // ---- accounts ----

    private JsonObject signUp(JsonObject b) {
        String email = email(b);
        String password = str(b, "password");
        if (!email.matches("[a-z0-9._%+-]+@[a-z0-9.-]+\\.[a-z]{2,}")) return answer(422, "Please enter a valid e-mail address.");
        String problem = passwordProblem(password, str(b, "password_confirmation"));
        if (problem != null) return answer(422, problem);
        Account a = accounts.get(email);
        if (a != null && a.verified) return answer(409, "An account with this e-mail address already exists.");
        if (a == null) accounts.put(email, a = new Account(email));
        a.setPassword(password);
        sendOtp(a, "verify");
        return answer(200, "Sign up successful. We sent a verification code to " + email + ".");
    }

    private JsonObject resendVerification(JsonObject b) {
        Account a = accounts.get(email(b));
        if (a == null || !a.checks(str(b, "password"))) return answer(401, "Invalid e-mail address or password.");
        if (a.verified) return answer(409, "This e-mail address is already verified.");
        sendOtp(a, "verify");
        return answer(200, "We sent a new verification code to " + a.email + ".");
    }

    private JsonObject resetRequest(JsonObject b) {
        Account a = accounts.get(email(b));
        if (a == null) return answer(404, "No account found for this e-mail address.");
        sendOtp(a, "reset");
        return answer(200, "We sent a password reset code to " + a.email + ".");
    }

    private JsonObject verifyToken(JsonObject b) {
        Account a = accounts.get(email(b));
        if (a == null || a.otp == null) return answer(404, "No code is pending for this e-mail address. Please request a new one.");
        if (System.currentTimeMillis() > a.otpExpiresAt) {
            a.otp = null;
            return answer(410, "This code has expired. Please request a new one.");
        }
        if (!a.otp.equals(str(b, "token"))) {
            if (++a.otpTries >= OTP_MAX_TRIES) a.otp = null;
            return answer(401, "The code is incorrect.");
        }
        a.otp = null;
        a.verified = true;
        if (a.otpPurpose.equals("reset")) {
            a.resetAllowedUntil = System.currentTimeMillis() + OTP_MINUTES * 60_000L;
            return answer(200, "Code accepted. Please choose a new password.");
        }
        return answer(200, "Your e-mail address is verified.");
    }

    private JsonObject resetPassword(JsonObject b) {
        Account a = accounts.get(email(b));
        if (a == null || System.currentTimeMillis() > a.resetAllowedUntil) {
            return answer(403, "Please verify the reset code sent to your e-mail first.");
        }
        String password = str(b, "password");
        String problem = passwordProblem(password, str(b, "password_confirmation"));
        if (problem != null) return answer(422, problem);
        a.setPassword(password);
        a.resetAllowedUntil = 0;
        return answer(200, "Your password has been reset. Please sign in.");
    }

    private JsonObject login(JsonObject b) {
        Account a = accounts.get(email(b));
        String password = str(b, "password");
        if (str(b, "is_google_request").equals("YES")) {
            // Google vouched for the address: a direct sign-up makes the account, verified and free,
            // and the password this login sends becomes the account's, as the app sends it later.
            if (a == null && str(b, "allow_direct_signup").equals("YES")) accounts.put(email(b), a = new Account(email(b)));
            if (a != null) {
                a.setPassword(password);
                a.verified = true;
            }
        }
        if (a == null || !a.checks(password)) return answer(401, "Invalid e-mail address or password.");
        if (!a.verified) return answer(403, "Please verify your e-mail address before signing in.");

        boolean free = a.userType == FREE_USER;
        JsonObject user = new JsonObject();
        user.addProperty("user_name", a.email);
        user.addProperty("user_password", password);
        user.addProperty("is_user_expired", a.expired());
        user.addProperty("validity_date", free ? null : a.validityDate);
        user.addProperty("expired_at", free ? null : a.validityDate);
        user.addProperty("expire_in_days", a.premium() ? ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(a.validityDate)) : 0);
        user.addProperty("subscription_end_action",
                free ? str(data, "end_action_free") : a.expired() ? str(data, "end_action_expired") : null);

        JsonObject d = data.getAsJsonObject("app").deepCopy();
        d.addProperty("account_id", "SB-" + a.id);
        d.addProperty("user_type", a.userType);
        d.addProperty("user_status", 1);
        d.addProperty("response_code", 200);
        d.addProperty("message", "Login successful.");
        d.add("user_info", user);
        d.add("price_plan", data.get("price_plan").deepCopy());
        d.add("servers", data.get("servers").deepCopy());
        d.add("banner_data", bannersFor(a.userType));
        JsonObject r = answer(200, "Login successful.");
        r.add("data", d);
        return r;
    }

    private void sendOtp(Account a, String purpose) {
        a.otp = String.format("%04d", random.nextInt(10_000));
        a.otpPurpose = purpose;
        a.otpExpiresAt = System.currentTimeMillis() + OTP_MINUTES * 60_000L;
        a.otpTries = 0;
        mailbox.computeIfAbsent(a.email, k -> new ArrayList<>()).add(a.otp);
        System.out.println("OTP for " + a.email + ": " + a.otp + " (" + purpose + ", valid " + OTP_MINUTES + " minutes)");
    }

    // ---- VPN configs, payment, banners ----

    private JsonObject config(JsonObject b, int acceptedType, int otherAcceptedType) {
        String rawUser = b.has("username") ? b.get("username").getAsString() : "";
        String rawPassword = b.has("password") ? b.get("password").getAsString() : "";
        Account a = accounts.get(email(b));
        if (a == null || !a.verified || !a.checks(rawPassword.trim())) return answer(401, "Invalid e-mail address or password.");
        JsonObject s = null;
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("ip_id").getAsString().equals(str(b, "ipId"))
                    && (!b.has("vpnServerId") || c.get("vpn_server_id").getAsString().equals(str(b, "vpnServerId")))) s = c;
        }
        int type = s == null ? -1 : s.get("type").getAsInt();
        if (type != acceptedType && type != otherAcceptedType) return answer(404, "Server not found for this protocol.");
        if (s.get("is_free").getAsInt() != 1 && !a.premium()) return answer(403, "This server is for premium users. Please upgrade your plan.");

        String[] hostPort = str(s, "ip").split(":");
        String text;
        if (type == 5) {
            KeyPair client = new KeyPair();
            text = "[Interface]\nPrivateKey = " + client.getPrivateKey().toBase64()
                    + "\nAddress = 10.66." + (a.id / 250 % 256) + "." + (a.id % 250 + 2) + "/32\nDNS = 10.66.0.1\n\n"
                    + "[Peer]\nPublicKey = " + wireGuardServerKeys.get(s.get("ip_id").getAsInt()).getPublicKey().toBase64()
                    + "\nAllowedIPs = 0.0.0.0/0, ::/0\nEndpoint = " + hostPort[0] + ":" + hostPort[1]
                    + "\nPersistentKeepalive = 25\n";
        } else if (type == 4) {
            JsonObject ss = new JsonObject();
            ss.addProperty("server", hostPort[0]);
            ss.addProperty("server_port", Integer.parseInt(hostPort[1]));
            ss.addProperty("password", a.shadowsocksPassword);
            ss.addProperty("method", "chacha20-ietf-poly1305");
            text = GSON.toJson(ss);
        } else {
            // The app Base64-decodes the OpenVPN text and fills remoteIP/remotePort from server.ip.
            String ovpn = "client\ndev tun\nproto " + (type == 6 ? "tcp" : "udp") + "\nremote remoteIP remotePort\n"
                    + "resolv-retry infinite\nnobind\npersist-key\npersist-tun\nauth-user-pass\n"
                    + "remote-cert-tls server\ncipher AES-256-GCM\nverb 3\n";
            text = Base64.getEncoder().encodeToString(ovpn.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject r = answer(200, "OK");
        r.addProperty("data", encrypt(rawUser, rawPassword, text));
        return r;
    }

    private JsonObject paymentVerification(JsonObject b) {
        Account a = accounts.get(email(b));
        if (a == null || !a.checks(str(b, "password"))) return answer(401, "Invalid e-mail address or password.");
        JsonObject plan = null;
        for (JsonElement e : data.getAsJsonArray("price_plan")) {
            String price = String.format(Locale.US, "%.2f", e.getAsJsonObject().get("price").getAsDouble());
            if (price.equals(str(b, "price"))) plan = e.getAsJsonObject();
        }
        if (!billingAnswersPaid || plan == null) {
            System.out.println("Payment verification for " + a.email + " tran_id=" + str(b, "tran_id") + ": unpaid");
            return answer(402, "Payment could not be verified: billing is not available on this server.");
        }
        a.userType = PREMIUM_USER;
        a.validityDate = LocalDate.now().plusDays(plan.get("no_of_days").getAsInt()).toString();
        return answer(200, "Payment verified.");
    }

    private JsonObject banners(JsonObject b) {
        JsonObject d = new JsonObject();
        d.add("banner_data", bannersFor(b.has("user_type") ? b.get("user_type").getAsInt() : 0));
        JsonObject r = answer(200, "OK");
        r.add("data", d);
        return r;
    }

    private JsonArray bannersFor(int userType) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject banner = e.getAsJsonObject();
            if (!banner.has("user_type") || banner.get("user_type").getAsInt() == userType) list.add(banner.deepCopy());
        }
        return list;
    }

    // ---- helpers ----

    /** The inverse of the app's AESEncryption.decrypt: AES/CBC/PKCS5, key and IV from the user name and password. */
    static String encrypt(String userName, String password, String plain) {
        String joined = userName + "_" + password;
        String key = joined.repeat((32 + joined.length() - 1) / joined.length()).substring(0, 32);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Printable ASCII only: the app builds a 32-byte AES key from the password's UTF-8 bytes. */
    private static String passwordProblem(String password, String confirmation) {
        if (password.length() < 6) return "Password must be at least 6 characters.";
        if (!password.matches("[\\x21-\\x7e]+")) return "Password may use letters, digits and symbols only.";
        if (!password.equals(confirmation)) return "Your entered Password didn't match with Retype password";
        return null;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String email(JsonObject b) {
        return str(b, "username").toLowerCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static JsonObject answer(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }
}
